package netscape.applet;

/**
 * Holder for a pair of hash values (SHA and MD5).
 */
class HashValues {
    HashValues(byte[] sha, byte[] md5) { 
	this.sha = sha; 
	this.md5 = md5; 
    }
    byte[] sha;
    byte[] md5;
}
