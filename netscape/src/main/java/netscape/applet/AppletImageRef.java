package netscape.applet;

import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.net.URL;

import sun.awt.image.URLImageSource;
import sun.misc.Ref;

//
// class AppletImageRef
//
// Reference to an image loaded from a URL, recreated on demand.
//


class AppletImageRef extends Ref {
	URL url;

	AppletImageRef(URL url) {
	    this.url = url;
	}

	public void flush() {
	    super.flush();
	}

	public Object reconstitute() {
	    Object jdkRes;
	    
	    // A local resource is used when present; otherwise the image is fetched from the URL.
	    jdkRes = AppletResourceLoader.getLocalResource( url );

	    // a local resource that is not an image gives no image
	    if (jdkRes != null && !(jdkRes instanceof ImageProducer))
		return null;

	    ImageProducer local = 
		    (jdkRes instanceof ImageProducer)
			? (ImageProducer) jdkRes
			: new URLImageSource( url );

	    return Toolkit.getDefaultToolkit().createImage(local);
	}
}
