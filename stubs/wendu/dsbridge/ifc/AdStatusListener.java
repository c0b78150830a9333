// Stand-in for wendu.dsbridge.ifc.AdStatusListener (not served): ad lifecycle events, with the
// three methods the project's ad code calls.
package wendu.dsbridge.ifc;

public interface AdStatusListener {
    void onAdShow();

    void onAdClose();

    void onAdError();
}
