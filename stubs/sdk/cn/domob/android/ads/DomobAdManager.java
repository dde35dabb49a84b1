// Stand-in for the Domob ads SDK's ad manager (cn.domob.android.ads): only the error code type the app names.
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode {
	}
}
