/*
 * Stand-in for the XNOS overlay ad SDK, which is not rebuilt here.
 * It keeps the scene that it is given and shows no ad.
 */
package add.xnos;

public class _XnosOverlayView {

	private static int sScene;

	public static void setScene(int scene) {
		sScene = scene;
	}
}
