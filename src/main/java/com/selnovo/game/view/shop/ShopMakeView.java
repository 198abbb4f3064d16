/*
 * Builds a shop screen that lists made products by cooking method (1 to 6), lets the player cycle
 * through the lists, and cooks a tapped product into a selling slot. setup loads the bitmaps,
 * sorts each method's made products by price, sizes the slot rows by how many of two zakka items
 * are owned, shows list 1, and creates the controller last. A tap checks for a free slot and for
 * ingredient stock, then spends the ingredients and stores a timestamped value in the slot. Method
 * 1 and method 2 each have their own slot row, and the other methods share one. updateAmount
 * refreshes the remaining-capacity label after each list change or cook.
 */
package com.selnovo.game.view.shop;

import add.xnos._XnosOverlayView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovo.game.controller.shop.ShopMakeViewController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.view.listview.adapter.EkibenArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IListViewClickListener;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * mActivity, mParent, mContainer, mBitmapList, mImageViewList and the layout lookup helpers are
 * not declared here, so they come from ViewBase.
 */
public final class ShopMakeView extends ViewBase {

    /**
     * Replaced on every changeList and released by cleanListView, so it is null only between those
     * two steps or after destroy.
     */
    private EkibenArrayAdapter  mAdapter;

    /**
     * Created at the end of setup, after every view exists, and torn down and nulled by destroy.
     */
    public ControllerBase       mController;

    /**
     * 調理別の作成済み駅弁ID一覧
     */
    private List<Integer>       mChouri1List  = new ArrayList<>();
    /**
     * List n holds the ids of made products whose recipe cook value is n. The lists are filled and
     * price-sorted once in setup, and changeList only ever hands out copies of them.
     */
    private List<Integer>       mChouri2List  = new ArrayList<>();
    private List<Integer>       mChouri3List  = new ArrayList<>();
    private List<Integer>       mChouri4List  = new ArrayList<>();
    private List<Integer>       mChouri5List  = new ArrayList<>();
    private List<Integer>       mChouri6List  = new ArrayList<>();

    /**
     * Stays 0 until setup calls changeList(1), and is then always between 1 and 6, because next
     * and prev wrap around. It picks the slot row, the sound and the capacity label.
     */
    private int                 mCurrentChouriId = 0;

    /**
     * 駅弁容量MAX
     */
    private int                 mMaxAmount;
    /**
     * Slot-row sizes for method 1 (mMaxTeppan) and method 2 (mMaxSumibi). mMaxAmount sizes the row
     * that every other method shares.
     */
    private int                 mMaxTeppan;
    private int                 mMaxSumibi;

    @Override
    public void setup(Activity act, IViewGroup parent, ViewGroup container) {
        // These fields are stored first because changeList and updateAmount, which run later in
        // setup, read mActivity.
        mActivity = act;
        mParent = parent;
        mContainer = container;

        View.inflate(act, _layout("shop_make"), container);

        Resources res = act.getResources();

        // 容量
        int chk = 0;
        // chk counts how many of zakka items 1 and 2 are owned, so it is 0, 1 or 2.
        if (PrefDAO.hasZakka(act, 1)) {
            chk++;
        }
        if (PrefDAO.hasZakka(act, 2)) {
            chk++;
        }
        // The default branch handles chk 0. For example, owning one item gives 11 shared slots and
        // 5 slots in each of the two method rows, and owning both gives 17, 7 and 7.
        switch (chk) {
            default :
            {
                mMaxAmount = 5;
                mMaxTeppan = 3;
                mMaxSumibi = 3;
            } break;
            case 1 :
            {
                mMaxAmount = 11;
                mMaxTeppan = 5;
                mMaxSumibi = 5;
            } break;
            case 2 :
            {
                mMaxAmount = 17;
                mMaxTeppan = 7;
                mMaxSumibi = 7;
            } break;
        }

        // RGB_565 uses two bytes per pixel and has no alpha channel, which halves the memory of
        // these opaque images.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = null;
        // Loads header_chouri1 to header_chouri6 into mBitmapList, keyed by drawable id.
        // changeList reads its title image from there, so this loop must run before changeList(1).
        for (int i = 0; i < 6; i++) {
            int draw_id = _drawable("header_chouri" + String.valueOf(i + 1));
            bitmap = BitmapFactory.decodeResource(res, draw_id, options);
            mBitmapList.put(draw_id, bitmap);
        }

        bitmap = mBitmapList.get(_drawable("header_chouri1"));
        ImageView image = (ImageView) act.findViewById(__("title_bar_shop_make"));
        image.setImageBitmap(bitmap);
        mImageViewList.add(image);
        // The unscaled bitmap set two lines above is replaced by a copy scaled to 640 by 86.
        image.setImageBitmap(Util.setBitmapSize(act, bitmap, 640, 86));
        Util.setPosition(act, image, 0, 0);

        // 次へボタン
        bitmap = BitmapFactory.decodeResource(res, _drawable("btn_ekinext"));
        mBitmapList.put(_drawable("btn_ekinext"), bitmap);
        image = (ImageView) act.findViewById(__("next_button"));
        image.setImageBitmap(bitmap);
        mImageViewList.add(image);
        Util.setImageSize(act, image, 80, 80);
        // The x position works out to 540, so the 80-wide button ends at 620 on the 640-wide
        // layout, mirroring the back button at x 20.
        Util.setPosition(act, image, 104*5+20, 3);

        // 戻るボタン
        bitmap = BitmapFactory.decodeResource(res, _drawable("btn_ekiback"));
        mBitmapList.put(_drawable("btn_ekiback"), bitmap);
        image = (ImageView) act.findViewById(__("prev_button"));
        image.setImageBitmap(bitmap);
        mImageViewList.add(image);
        Util.setImageSize(act, image, 80, 80);
        Util.setPosition(act, image, 20, 3);


        // リスト
        SparseArray<ProductCSV._Product> ekibenList = ProductCSV.getInstance(act).getAll();
        int len = ekibenList.size();

        // The loop walks positions with keyAt because the SparseArray is keyed by product id.
        // Products that are not made, or whose cook value is outside 1 to 6, are left out of every
        // list.
        for (int i = 0; i < len; i++) {
            int key = ekibenList.keyAt(i);
            ProductCSV._Product ekiben = ekibenList.get(key);
            if (PrefDAO.isEkibenCreated(act, ekiben.getId())) {
                switch (ekiben.getRecipeCook()) {
                    case 1:
                        mChouri1List.add(ekiben.getId());
                        break;
                    case 2:
                        mChouri2List.add(ekiben.getId());
                        break;
                    case 3:
                        mChouri3List.add(ekiben.getId());
                        break;
                    case 4:
                        mChouri4List.add(ekiben.getId());
                        break;
                    case 5:
                        mChouri5List.add(ekiben.getId());
                        break;
                    case 6:
                        mChouri6List.add(ekiben.getId());
                        break;
                    default :
                        break;
                }
            }
        }
        // Each list is sorted by ascending price, looked up through ekibenList. The comparators
        // capture that local, so it must not be reassigned.
        Collections.sort(mChouri1List, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return ekibenList.get(o1).getPrice() - ekibenList.get(o2).getPrice();
            }
        });
        Collections.sort(mChouri2List, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return ekibenList.get(o1).getPrice() - ekibenList.get(o2).getPrice();
            }
        });
        Collections.sort(mChouri3List, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return ekibenList.get(o1).getPrice() - ekibenList.get(o2).getPrice();
            }
        });
        Collections.sort(mChouri4List, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return ekibenList.get(o1).getPrice() - ekibenList.get(o2).getPrice();
            }
        });
        Collections.sort(mChouri5List, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return ekibenList.get(o1).getPrice() - ekibenList.get(o2).getPrice();
            }
        });
        Collections.sort(mChouri6List, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return ekibenList.get(o1).getPrice() - ekibenList.get(o2).getPrice();
            }
        });

        // 一覧
        ListView listView = (ListView) act.findViewById(__("listview"));
        Util.setImageSize(act, listView, 640, 718);
        // The list sits below the 86-high title bar and is 718 high, which brings it to the footer
        // at y 802.
        Util.setPosition(act, listView, 0, 86);
        // This sets mCurrentChouriId to 1 and shows the first list. It relies on the header
        // bitmaps loaded above.
        changeList(1);

        // フッター
        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(res, _drawable("footer_ekibenmakes"), options);
        mBitmapList.put(_drawable("footer_ekibenmakes"), bitmap);
        image = (ImageView) act.findViewById(__("footer"));
        image.setImageBitmap(bitmap);
        mImageViewList.add(image);
        image.setImageBitmap(Util.setBitmapSize(act, bitmap, 640, 60));
        Util.setPosition(act, image, 0, 802);

        // 駅弁容量ラベル
        View capacityLabel = act.findViewById(__("capacity_label"));
        Util.setImageSize(act, capacityLabel, 100, 50);
        Util.setPosition(act, capacityLabel, 100, 807);
        // This call runs again now that the label is positioned. By this point mCurrentChouriId is
        // 1, so the label shows the method 1 row.
        updateAmount();

        // 戻るボタン
        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(res, _drawable("btn_back"), options);
        mBitmapList.put(_drawable("btn_back"), bitmap);
        image = (ImageView) act.findViewById(__("exit_button"));
        image.setImageBitmap(bitmap);
        mImageViewList.add(image);
        image.setImageBitmap(Util.setBitmapSize(act, bitmap, 250, 60));
        Util.setPosition(act, image, 410, 802);

        // 広告
        setWebView(__("webview_shop_make"), _string("ad03"), 640, 100);

        //コントローラの生成/作成
        mController = new ShopMakeViewController();
        // The controller is set up last, so every view it finds by id already exists.
        mController.setup(act, parent, this);
    }

    @Override
    public void destroy() {
        // Because of the mDestroyed guard, a second call does nothing.
        if (!mDestroyed) {
            if (mController != null) {
                mController.destroy();
                mController = null;
            }
            // The adapter is released here, before super.destroy runs.
            cleanListView();
            super.destroy();
        }
    }

    /**
     * 次へ
     */
    public void next() {
        // Wraps from 6 back to 1. Starting from the initial 0, this also lands on 1.
        int nextId = mCurrentChouriId + 1;
        if (nextId > 6) {
            nextId = 1;
        }
        changeList(nextId);
    }

    /**
     * 戻る
     */
    public void prev() {
        // Wraps from 1 back to 6. Starting from 0, this also lands on 6.
        int nextId = mCurrentChouriId - 1;
        if (nextId < 1) {
            nextId = 6;
        }
        changeList(nextId);
    }

    /**
     * 一覧を切り替える
     */
    public void changeList(int chouriId) {

        // The previous adapter and its listener are released before a new one is built.
        cleanListView();

        List<Integer> newList = null;
        // The default branch handles 6 and any other value, so every id shows some list.
        switch (chouriId) {
            default:
                newList = new ArrayList<>(mChouri6List);
                break;
            case 1:
                newList = new ArrayList<>(mChouri1List);
                break;
            case 2:
                newList = new ArrayList<>(mChouri2List);
                break;
            case 3:
                newList = new ArrayList<>(mChouri3List);
                break;
            case 4:
                newList = new ArrayList<>(mChouri4List);
                break;
            case 5:
                newList = new ArrayList<>(mChouri5List);
                break;
        }
        // The adapter gets a copy, so nothing it does can change the stored lists.
        mAdapter = new EkibenArrayAdapter(mActivity, _layout("listview_ekiben"), newList);
        mAdapter.setOnListViewClickListener(new IListViewClickListener() {
            @Override
            public void onClickListView(View convertView, Object data) {
                // The row data is a product id, so it is unboxed here before being passed on.
                int id = (Integer) data;
                ShopMakeView.this.onClickListView(convertView, id);
                // This runs after every tap, whatever the cook attempt did.
                _XnosOverlayView.setScene(10);
            }
        });
        ListView listView = (ListView) mActivity.findViewById(__("listview"));
        listView.setAdapter(mAdapter);

        // タイトルバー変更
        int draw_id = _drawable("header_chouri" + String.valueOf(chouriId));
        Bitmap bitmap = mBitmapList.get(draw_id);
        ImageView image = (ImageView) mActivity.findViewById(__("title_bar_shop_make"));
        image.setImageBitmap(Util.setBitmapSize(mActivity, bitmap, 640, 86));

        // メッセージ
        View noItemLabel = mActivity.findViewById(__("no_item_label"));
        // INVISIBLE hides the message but keeps its layout space.
        noItemLabel.setVisibility(newList.size() == 0 ? View.VISIBLE : View.INVISIBLE);

        // The id is set after the list is shown and before updateAmount, which reads it to pick
        // the slot row.
        mCurrentChouriId = chouriId;

        updateAmount();
    }

    /**
     * リストクリーン
     */
    private void cleanListView() {
        ListView listView = (ListView) mActivity.findViewById(__("listview"));
        // findViewById returns null when the layout is gone, for example during destroy, so the
        // null check guards that case.
        if (listView != null) {
            // The adapter is detached from the ListView before it is destroyed, so the view no
            // longer holds it.
            listView.setAdapter(null);
        }
        if (mAdapter != null) {
            mAdapter.setOnListViewClickListener(null);
            mAdapter.destroy();
            mAdapter = null;
        }
    }

    /**
     * クリックイベント
     */
    private void onClickListView(View view, int ekibenId) {
        // -1 means no free slot has been found yet.
        int empty = -1;
        int max;

        // 空きがあるかチェック
        switch (mCurrentChouriId) {
            default: {
                max = mMaxAmount;
                for (int i = 0; i < mMaxAmount; i++) {
                    if (PrefDAO.getSalingProduct(mActivity, i) == -1) {
                        empty = i;
                        break;
                    }
                }
                if (empty == -1) {
                    empty = mMaxAmount;
                }
            } break;
            case 1: {
                max = mMaxTeppan;
                for (int i = 0; i < mMaxTeppan; i++) {
                    if (PrefDAO.getSalingTeppan(mActivity, i) == -1) {
                        empty = i;
                        break;
                    }
                }
                if (empty == -1) {
                    empty = mMaxTeppan;
                }
            } break;
            case 2: {
                max = mMaxSumibi;
                for (int i = 0; i < mMaxSumibi; i++) {
                    if (PrefDAO.getSalingSumibi(mActivity, i) == -1) {
                        empty = i;
                        break;
                    }
                }
                if (empty == -1) {
                    empty = mMaxSumibi;
                }
            } break;
        }

        // 空きがあれば素材の数が足りているか確認
        if (max != empty) {
            ProductCSV._Product ekiben = ProductCSV.getInstance(mActivity).get(ekibenId);
            List<Integer> syokuzaiList = ekiben.getRecipeSyokuzai();
            // 素材をチェック
            int syokuzaiListLen = syokuzaiList.size();
            // Every listed ingredient must have at least one unit in stock. On the first missing
            // one the method returns before any sound plays or any stock or slot changes.
            for (int i = 0; i < syokuzaiListLen; i++) {
                int syokuzaiId = syokuzaiList.get(i);
                // 所持数
                int syokuzaiAmount = PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId);
                if (syokuzaiAmount <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(_string("MSG_SYOKUZAI_NOT_ENOUGH"));
                    builder.setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
            }

            // 素材がそろっていた
            switch (mCurrentChouriId) {
                case 1 : {
                    Sound.cookSonomama.start();
                } break;
                case 2 : {
                    Sound.cookCollaboRice.start();
                } break;
                case 3 : {
                    Sound.cookYakuItameru.start();
                } break;
                case 4 : {
                    Sound.cookNikomu.start();
                } break;
                case 5 : {
                    Sound.cookAgeru.start();
                } break;
                case 6 : {
                    Sound.cookMusu.start();
                } break;
            }
            // Reads the stock again rather than reusing the earlier value. An id listed twice is
            // spent at its first place only, so it costs one unit.
            for (int i = 0; i < syokuzaiListLen; i++) {
                int syokuzaiId = syokuzaiList.get(i);
                if (syokuzaiList.indexOf(syokuzaiId) != i) continue;
                // 所持数
                int syokuzaiAmount = PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId);
                // 所持数減る
                PrefDAO.setSyokuzaiAmount(mActivity, syokuzaiId, syokuzaiAmount - 1);
            }

            // 作成時刻(ミリ秒)×1000 + 駅弁ID
            long value = (new Date().getTime() * 1000) + ekibenId;
            // The value goes into the same row that was scanned above, at the first free index.
            if (mCurrentChouriId == 1) {
                PrefDAO.setSalingTeppan(mActivity, empty, value);
            } else if (mCurrentChouriId == 2) {
                PrefDAO.setSalingSumibi(mActivity, empty, value);
            } else {
                PrefDAO.setSalingProduct(mActivity, empty, value);
            }

        } else {
            // The full branch plays a sound and shows a message, and returns without changing
            // anything.
            Sound.closeTouch.start();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String msg = "";
            if (mCurrentChouriId == 1) {
                msg = mActivity.getString(_string("MSG_PRODUCT_SELLING_MAX_TEPPAN"));
            } else if (mCurrentChouriId == 2) {
                msg = mActivity.getString(_string("MSG_PRODUCT_SELLING_MAX_SUMIBI"));
            } else {
                msg = mActivity.getString(_string("MSG_PRODUCT_SELLING_MAX_OTHER"));
            }
            // Checks only the last slot of each row. A row whose last slot is still -1 is reported
            // as having room, even if slots lower in the row are full.
            if (PrefDAO.getSalingTeppan(mActivity, mMaxTeppan - 1) == -1) {
                msg += "\n" + mActivity.getString(_string("MSG_PRODUCT_SELLING_MORE_TEPPAN"));
            }
            if (PrefDAO.getSalingSumibi(mActivity, mMaxSumibi - 1) == -1) {
                msg += "\n" + mActivity.getString(_string("MSG_PRODUCT_SELLING_MORE_SUMIBI"));
            }
            if (PrefDAO.getSalingProduct(mActivity, mMaxAmount - 1) == -1) {
                msg += "\n" + mActivity.getString(_string("MSG_PRODUCT_SELLING_MORE_OTHER"));
            }
            builder.setMessage(msg);
            builder.setPositiveButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // Asks the list to redraw its rows after the stock change.
        mAdapter.notifyDataSetChanged();

        // 駅弁容量
        updateAmount();
    }

    /**
     * 駅弁容量
     */
    private void updateAmount() {
        // amount first becomes the index of the first free slot in the current method's row, or
        // the row size if none is free.
        int amount = -1;
        switch (mCurrentChouriId) {
            default: {
                for (int i = 0; i < mMaxAmount; i++) {
                    if (PrefDAO.getSalingProduct(mActivity, i) == -1) {
                        amount = i;
                        break;
                    }
                }
                if (amount == -1) {
                    amount = mMaxAmount;
                }
            } break;
            case 1: {
                for (int i = 0; i < mMaxTeppan; i++) {
                    if (PrefDAO.getSalingTeppan(mActivity, i) == -1) {
                        amount = i;
                        break;
                    }
                }
                if (amount == -1) {
                    amount = mMaxTeppan;
                }
            } break;
            case 2: {
                for (int i = 0; i < mMaxSumibi; i++) {
                    if (PrefDAO.getSalingSumibi(mActivity, i) == -1) {
                        amount = i;
                        break;
                    }
                }
                if (amount == -1) {
                    amount = mMaxSumibi;
                }
            } break;
        }
        // 残り容量
        switch (mCurrentChouriId) {
            default: {
                amount = mMaxAmount - amount;
            } break;
            case 1: {
                amount = mMaxTeppan - amount;
            } break;
            case 2: {
                amount = mMaxSumibi - amount;
            } break;
        }
        // The capacity label sized in setup is read back here as a TextView to set its text.
        TextView textView = (TextView) mActivity.findViewById(__("capacity_label"));
        textView.setText(String.valueOf(amount));
    }
}
