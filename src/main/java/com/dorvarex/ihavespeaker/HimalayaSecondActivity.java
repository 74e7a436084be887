/*
 * Shows, in a grid, the tags of the category chosen on the previous screen, and opens an album
 * screen for the tapped tag. onCreate reads the "SelectCategorie" parcelable and finishes at once
 * if it is absent. Otherwise it sets up the views, shows a wait dialog, creates FinalBitmap and
 * issues one GET built from the category id. getTagsList turns the response into items that are
 * copied into mList and then into the adapter, and both request callbacks cancel the dialog. A tap
 * passes that item as "SelectHimalayaAlbumActivityCategorie" to HimalayaAlbumActivity.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.model.Himalaya_Categorie_Info;
import com.dorvarex.ihavespeaker.util.HimalayaSignature;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HimalayaSecondActivity extends BaseActivity {
    private ImageView img_back, img_home;
    private TextView top_name;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    private String LogTag = "HimalayaSecondActivity";

    private List<Himalaya_Categorie_Info> mList = new ArrayList<Himalaya_Categorie_Info>();
    /**
     * Set only from the launching intent. It stays null when the extra is missing, and then none
     * of the views, the adapter, the dialog or fb are set up.
     */
    private Himalaya_Categorie_Info mHimalayaCategorieInfo=null;
    private HimalayaSignature mHimalayaSignature;
    private FinalBitmap fb;
    private WorkingWaitDialog workingWaitDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_himalaya_2);
        mHimalayaCategorieInfo = (Himalaya_Categorie_Info) getIntent().getParcelableExtra("SelectCategorie");
        // finish() does not return from onCreate, so the rest of the setup must sit in the else
        // branch; otherwise getId and getCategory_name would be called on null.
        if (mHimalayaCategorieInfo==null){
            Toast.makeText(mContext, "选择的分类为空", Toast.LENGTH_LONG).show();
            finish();
        }else {
            Toast.makeText(mContext, mHimalayaCategorieInfo.getCategory_name(), Toast.LENGTH_LONG).show();
            img_back = (ImageView) findViewById(R.id.himalaya_back_2);
            img_home = (ImageView) findViewById(R.id.himalaya_home_2);
            top_name = (TextView)findViewById(R.id.himalaya_topname_2);
            mGridView = (GridView) findViewById(R.id.himalaya_gridview_2);
            top_name.setText(mHimalayaCategorieInfo.getCategory_name());
            OnItemClick mOnItemClick = new OnItemClick();
            img_home.setOnClickListener(mOnItemClick);
            img_back.setOnClickListener(mOnItemClick);
            mImageAdapter = new ImageAdapter(mList);
            mGridView.setAdapter(mImageAdapter);
            // Position indexes mList, which matches the adapter's list only because onSuccess
            // fills mList before copying it into the adapter.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(mContext, mList.get(position).getCategory_name(), Toast.LENGTH_SHORT).show();
                    /*   跳转到选中的页面        */
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, HimalayaAlbumActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Bundle mBundle = new Bundle();
                    // Himalaya_Categorie_Info is reused for a tag here: its id is the parent
                    // category's id, and its name field holds the tag name.
                    mBundle.putParcelable("SelectHimalayaAlbumActivityCategorie", mList.get(position));
                    mIntent.putExtras(mBundle);
                    startActivity(mIntent);
                }
            });
            workingWaitDialog = new WorkingWaitDialog(this,R.style.TiYanDialog);
            // Touches outside the dialog do not dismiss it, so it stays up until one of the
            // request callbacks cancels it.
            workingWaitDialog.setCanceledOnTouchOutside(false);
            workingWaitDialog.setWorkInfo(getResources().getString(R.string.loading_data));
            workingWaitDialog.show();
            mHimalayaSignature = HimalayaSignature.getInstance();
            fb = FinalBitmap.create(this);
            fb.configLoadingImage(R.drawable.icon_default_loading);

            FinalHttp fh = new FinalHttp();
            fh.configRequestExecutionRetryCount(3); //异常重复请求
            fh.configTimeout(5000); //设置超时时间
            // The category id becomes a string by concatenation with an empty string, and the
            // second argument is always the fixed value "0".
            fh.get(mHimalayaSignature.getUrl_TagsList(""+mHimalayaCategorieInfo.getId(),"0"), new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    if (t != null && !t.toString().equals("")) {
                        Log.i(LogTag, "String=" + t);
                        // Replaces earlier contents. mList is filled before addData, which copies
                        // from it, so both lists hold the same items in the same order.
                        mList.clear();
                        mList.addAll(getTagsList(t));
                        mImageAdapter.addData(mList);
                        mImageAdapter.notifyDataSetChanged();
                    } else {
                        System.out.println("JsonStr空");
                    }
                    // The dialog is cancelled on the empty-response path too, and in onFailure
                    // below, so it closes after whichever callback runs.
                    if (workingWaitDialog!=null){
                        workingWaitDialog.cancel();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    System.out.println("fail=" + strMsg);
                    if (workingWaitDialog!=null){
                        workingWaitDialog.cancel();
                    }
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fb is only created when a category was passed in
        if (fb != null) {
            fb.clearCache();
        }
    }

    /**
     * 解码json
     */
    private List<Himalaya_Categorie_Info> getTagsList(String t) {
        // Parses a JSON array of tag objects. Each element supplies kind, tag_name and the three
        // cover URLs, while the id comes from mHimalayaCategorieInfo, so every item carries the
        // parent category id. A missing key or a non-object element throws, ends the loop and
        // shows a toast, but earlier items are kept: with four elements where the third lacks
        // "tag_name", the grid shows two. Text that is not a JSON array yields an empty list.
        List<Himalaya_Categorie_Info> mlist = new ArrayList<Himalaya_Categorie_Info>();
        try {
            JSONArray mJsonArray = new JSONArray(t);
            JSONObject mJsonObject;
            int mint = mJsonArray.length();
            for (int i = 0; i < mint; i++) {
                Himalaya_Categorie_Info mInfo = new Himalaya_Categorie_Info();
                mJsonObject = (JSONObject) mJsonArray.get(i);
                mInfo.setId(mHimalayaCategorieInfo.getId());
                mInfo.setKind(mJsonObject.getString("kind"));
                mInfo.setCategory_name(mJsonObject.getString("tag_name"));
                mInfo.setCover_url_small(mJsonObject.getString("cover_url_small"));
                mInfo.setCover_url_middle(mJsonObject.getString("cover_url_middle"));
                mInfo.setCover_url_large(mJsonObject.getString("cover_url_large"));
                mlist.add(mInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "数据解析失败", Toast.LENGTH_LONG).show();
        }
        return mlist;
    }

    /**
     * Works like the adapter in HimalayaFirstActivity but uses the himalaya_item_2 layout. getView
     * relies on fb, which always exists alongside the adapter because both are created in the same
     * branch of onCreate.
     */
    public class ImageAdapter extends BaseAdapter {
        private List<Himalaya_Categorie_Info> list = new ArrayList<Himalaya_Categorie_Info>();

        ImageAdapter(List<Himalaya_Categorie_Info> list) {
            this.list.addAll(list);
        }

        public void addData(List<Himalaya_Categorie_Info> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //简单的优化机制
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.himalaya_item_2, parent, false);
                holder = new ViewHolder();
                holder.himalaya_item_2_image = (ImageView) convertView.findViewById(R.id.himalaya_item_2_image);
                holder.himalaya_item_2_title = (TextView) convertView.findViewById(R.id.himalaya_item_2_text);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.himalaya_item_2_title.setText(list.get(position).getCategory_name());
            fb.display(holder.himalaya_item_2_image, list.get(position).getCover_url_large());
            return convertView;
        }
    }


    class ViewHolder {
        ImageView himalaya_item_2_image;
        TextView himalaya_item_2_title;
    }

    class OnItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.himalaya_back_2:
                    finish();
                    break;
                case R.id.himalaya_home_2:
                    Intent intent = new Intent(mContext, MusicPlay.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();

                    break;
                default:
                    break;
            }
        }
    }


}
