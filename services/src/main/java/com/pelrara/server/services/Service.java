package com.pelrara.server.services;

/**
 * A service that the server starts, stops and names.
 */
public interface Service
{
    public void startService();

    public void stopService();

    public boolean isStarted();

    public String getServiceName();
}
