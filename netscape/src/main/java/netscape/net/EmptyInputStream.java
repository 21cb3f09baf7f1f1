/*
 * Input stream holding no data: reads report end of stream immediately.
 */
package netscape.net;

import java.io.InputStream;

class EmptyInputStream extends InputStream 
{
  public int available() { return 0; }
  public int read() { return -1; }
}
