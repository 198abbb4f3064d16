package jp.myem.lib.view;

/**
 * 画面(ViewBase)の親.
 * コントローラはここを通して別の画面に切り替える.
 */
public interface IViewGroup {

	/**
	 * 表示中の画面を破棄し、指定の画面をセットアップして表示する.
	 * @param view	次の画面
	 */
	public void changeView(ViewBase view);
}
