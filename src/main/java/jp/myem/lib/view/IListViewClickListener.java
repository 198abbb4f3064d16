package jp.myem.lib.view;

import android.view.View;

/**
 * ListViewの行がタップされた時のリスナ.
 */
public interface IListViewClickListener {

	/**
	 * @param convertView	タップされた行
	 * @param data			行のデータ
	 */
	public void onClickListView(View convertView, Object data);
}
