/*
 * Builds a fixed 23-row channel list. reFreshData sorts the supplied channels into five category
 * lists by type code, and getItem and getView map each row position to either a title row or a
 * slot in one of those lists. Title rows at 0, 3, 9, 15 and 18 use one layout; every other row
 * uses a second layout and shows a channel name, or blank text when its category has fewer
 * channels than slots. Position 2 shows the shared random channel. Any row whose channel name
 * equals MusicApp.curPlayListName gets a background that reflects the play state.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.interfaces.IDouBanOnItemClick;
import com.dorvarex.ihavespeaker.model.DouBanChannel;

import java.util.ArrayList;
import java.util.List;

public class DouBanChannelBaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private IDouBanOnItemClick mIOnItemClick;
    /**
     * Holds every channel from the last reFreshData, including those whose type is outside 1 to 5;
     * getCount only checks whether it is empty.
     */
    private List<DouBanChannel> mList_Channel = new ArrayList<DouBanChannel>();
    /**
     * Category lists filled by reFreshData by type code: Person 1, languageyear 2, Style 3, Mode
     * 4, Public 5. Each one feeds a fixed range of row positions in getItem.
     */
    private List<DouBanChannel> mList_languageyear= new ArrayList<DouBanChannel>();
    private List<DouBanChannel> mList_Style= new ArrayList<DouBanChannel>();
    private List<DouBanChannel> mList_Mode= new ArrayList<DouBanChannel>();
    private List<DouBanChannel> mList_Public= new ArrayList<DouBanChannel>();
    private List<DouBanChannel> mList_Person= new ArrayList<DouBanChannel>();
    private final int mResource1 = R.layout.douban_list_item_1;
    private final int mResource2 = R.layout.douban_list_item_2;
    /**
     * View type of the row most recently passed to getView; each call overwrites it.
     */
    private int type = 0;

    /**
     * View types returned by getItemViewType; values 1 to 5 use the same numbering as the
     * DouBanChannel.getType() codes switched on in reFreshData.
     */
    final int TYPE_Title = 0,
    		  TYPE_Personal = 1,
    		  TYPE_LanguageYear = 2,//语言年代
    		  TYPE_Style = 3,//风格
    		  TYPE_Mood = 4,//心情
    		  TYPE_Public = 5;//公共


    /**
     * Both objects are created once and kept; the setters copy fields into them, so a reference
     * already returned by a getter sees later changes.
     */
    private DouBanChannel mRandomChannel;
    private DouBanChannel mSelectChannel;
    /**
     * Loaded in the constructor; getView indexes it from 0 to 4 for the five title rows, so the
     * array needs at least five entries.
     */
    private String[] channel_type_arr = null;//中间标题项
    /**
     * Holds the text of the last title row drawn, and is read only right after being set.
     */
    private String channel_more = "";

    public DouBanChannelBaseAdapter(Context context, List<DouBanChannel> list) {
        mRandomChannel = new DouBanChannel();
        mSelectChannel = new DouBanChannel();
        mContext = context;

        channel_type_arr = mContext.getResources().getStringArray(R.array.douban_channel_type_arr);

        reFreshData(list);
    }

    /**
     * Clears all six lists before refilling, so repeated calls replace the data rather than append
     * to it. For example, a channel of type 3 goes into mList_Style and mList_Channel, while a
     * channel of type 7 goes only into mList_Channel.
     */
    public void reFreshData(List<DouBanChannel> list) {
        mList_Channel.clear();
        mList_Public.clear();
        mList_Mode.clear();
        mList_Style.clear();
        mList_languageyear.clear();
        mList_Person.clear();

        for (int i = 0; i < list.size(); i++) {
            DouBanChannel info = list.get(i);
            switch (info.getType()) {
                case 1:
                    mList_Person.add(info);
                    break;
                case 2:
                    mList_languageyear.add(info);
                    break;
                case 3:
                    mList_Style.add(info);
                    break;
                case 4:
                    mList_Mode.add(info);
                    break;
                case 5:
                    mList_Public.add(info);
                    break;

                default:
                    break;
            }
            // Added whatever the type, so getCount reports 23 even when no channel matched a
            // category.
            mList_Channel.add(info);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClick(IDouBanOnItemClick iOnItemClick) {
        mIOnItemClick = iOnItemClick;

    }

    /**
     * Copies only the type, id and both names; getItem(2) later overwrites the name with the
     * random-channel string resource.
     */
    public void setRandomChannel(DouBanChannel info) {
        mRandomChannel.setType(info.getType());
        mRandomChannel.setChannel_id(info.getChannel_id());
        mRandomChannel.setName(info.getName());
        mRandomChannel.setName_en(info.getName_en());

        notifyDataSetChanged();

    }

    public DouBanChannel getRandomChannel() {
        return mRandomChannel;
    }

    public void setSelectChannel(DouBanChannel info) {
        mSelectChannel.setType(info.getType());
        mSelectChannel.setChannel_id(info.getChannel_id());
        mSelectChannel.setName(info.getName());
        mSelectChannel.setName_en(info.getName_en());


        // getView compares each row's channel name with this global to choose the highlighted row,
        // so the new selection shows after the redraw below.
        MusicApp.curPlayListName = info.getName();
        notifyDataSetChanged();
    }

    public DouBanChannel getSelectChannel() {
        return mSelectChannel;
    }

    /**
     * Returns 0 until at least one channel is loaded; after that the row count is fixed, however
     * many channels each category holds.
     */
    @Override
    public int getCount() {
        // 固定布局：标题行与各类频道共 23 项
        if (mList_Channel.isEmpty())
            return 0;
        else
            return 23;
    }

    @Override
    public Object getItem(int position) {
        Object object= null;
        // Title positions return null. Slots map as follows: position 1 to the first Person
        // channel, 2 to the random channel, 4-8 to languageyear 0-4, 10-14 to Style 0-4, 16-17 to
        // Mode 0-1, and 19-22 to Public 0-3. A slot past the end of its list returns null; for
        // example, with three Style channels, position 13 gives index 3 and returns null.
        if (position != 0 && position != 3 && position != 9 && position != 15 && position != 18) {
            if (position == 2) {
                // Renames the shared random channel on every call, replacing any name set through
                // setRandomChannel.
                mRandomChannel.setName(mContext.getResources().getString(R.string.douban_random_mhz));
                object = mRandomChannel;
            } else if (position == 1 && position - 1 < mList_Person.size()) {
                object = mList_Person.get(position - 1);

            } else if (position > 3 && position < 9 && position - 4 < mList_languageyear.size()) {
                object = mList_languageyear.get(position - 4);
            } else  if (position > 9 && position < 15 && position - 10 < mList_Style.size()) {
                object = mList_Style.get(position - 10);
            } else if (position > 15 && position < 18 && position - 16 < mList_Mode.size()) {
                object = mList_Mode.get(position - 16);

            }else if (position > 18 && position < 24 && position - 19 < mList_Public.size()) {
                object = mList_Public.get(position - 19);

            }
        }
        return object;
    }

    /**
     * Every row reports id 0, so rows cannot be told apart by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderItem1 mHolderItem1 = null;
        HolderItem2 mHolderItem2 = null;

        // Only a type of 0 changes the layout: title rows use mResource1 and all five channel
        // types use mResource2.
        type = getItemViewType(position);

        // getViewTypeCount reports each type separately, so a recycled convertView comes from a
        // row of the same type and the tag cast below matches the holder stored when the row was
        // inflated.
        if (convertView == null) {
            inflater = LayoutInflater.from(mContext);

            switch (type) {
                case 0:
                    convertView = inflater.inflate(mResource1, parent, false);

                    mHolderItem1 = new HolderItem1();
                    mHolderItem1.tv1 = (TextView) convertView.findViewById(R.id.douban_list_item_1_tv1);
                    mHolderItem1.tv2 = (TextView) convertView.findViewById(R.id.douban_list_item_1_tv2);

                    mHolderItem1.view1 = convertView.findViewById(R.id.douban_list_item1_view1);
                    mHolderItem1.view2 = convertView.findViewById(R.id.douban_list_item1_view2);

                    convertView.setTag(mHolderItem1);
                    break;
                default:

                    convertView = inflater.inflate(mResource2, parent, false);
                    mHolderItem2 = new HolderItem2();
                    mHolderItem2.tv1 = (TextView) convertView.findViewById(R.id.douban_list_item_2_tv1);
                    mHolderItem2.tv2 = (TextView) convertView.findViewById(R.id.douban_list_item_2_tv2);
                    mHolderItem2.douban_list_item2 = (LinearLayout) convertView.findViewById(R.id.douban_list_item2);
                    mHolderItem2.view2 = convertView.findViewById(R.id.douban_list_item2_view2);
                    convertView.setTag(mHolderItem2);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    mHolderItem1 = (HolderItem1) convertView.getTag();
                    break;

                default:
                    mHolderItem2 = (HolderItem2) convertView.getTag();
                    break;
            }
        }
        DouBanChannel info;
        switch (type) {
            case 0:
                // Maps title positions to array indexes (0→0, 3→1, 9→2, 15→3, 18→4); the click
                // handler later uses the same index to pick the category list.
                int index_title = 0;
                if (position == 3){
                    index_title = 1;
                }else if (position == 9){
                    index_title = 2;
                }else if (position == 15){
                    index_title = 3;
                }else if (position == 18){
                    index_title = 4;
                }
                channel_more = channel_type_arr[index_title];
                mHolderItem1.tv1.setText(channel_more);
                mHolderItem1.tv2.setVisibility(View.INVISIBLE);
                // Only the titles at 3, 9 and 18 (indexes 1, 2 and 4) get a visible "more" link;
                // titles 0 and 15 leave it hidden.
                if (position == 3 || position == 9 ||position == 18) {
                    mHolderItem1.tv2.setText(mContext.getString(R.string.douban_morechannel));
                    mHolderItem1.tv2.setVisibility(View.VISIBLE);
                    // The index is stored on the view because the listener reads it from the
                    // clicked view, not from the getView parameters.
                    mHolderItem1.tv2.setTag(index_title);
                    mHolderItem1.tv2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Each click builds a fresh list holding the category's channels; for
                            // the title at 9, index 2 copies mList_Style.
                            ArrayList<DouBanChannel> list = new ArrayList<DouBanChannel>();
                            int index = Integer.valueOf(arg0.getTag().toString());
                            switch (index) {
                                case 0:
                                    list.addAll(mList_Person);
                                    break;
                                case 1:
                                    list.addAll(mList_languageyear);
                                    break;
                                case 2:
                                    list.addAll(mList_Style);
                                    break;
                                case 3:
                                    list.addAll(mList_Mode);
                                    break;
                                case 4:
                                    list.addAll(mList_Public);
                                    break;

                                default:
                                    break;
                            }
                            // Needs a listener set through setOnItemClick before any click; it
                            // receives the title text and that category's channels.
                            mIOnItemClick.onItemClick(channel_type_arr[index],list);
                        }
                    });
                }

                break;
            default:
                // Positions 2, 8, 14 and 17 are the last rows before titles 3, 9, 15 and 18, so
                // their divider is hidden; other rows set it back to visible because holders are
                // reused.
                if (position == 2 || position == 8 ||position == 17 || position == 14) {
                    mHolderItem2.view2.setVisibility(View.INVISIBLE);
                }else{
                    mHolderItem2.view2.setVisibility(View.VISIBLE);
                }
                // Position 2 takes its label straight from the string resource instead of going
                // through getItem.
                if (position == 2) {
                    mHolderItem2.tv1.setText(mContext.getResources().getString(R.string.douban_random_mhz));
                    mHolderItem2.tv2.setText("MHz");
                } else {
                    info = (DouBanChannel) getItem(position);
                    if (info != null) {
                        mHolderItem2.tv1.setText(info.getName());
                        mHolderItem2.tv2.setText("MHz");

                    } else {
                        // Blanks rows past the end of a short category so a reused view does not
                        // keep showing a previous channel.
                        mHolderItem2.tv1.setText("");
                        mHolderItem2.tv2.setText("");
                    }
                }
                break;
        }
        // The background is set for every non-title row, including empty slots, so a reused row
        // never keeps an old highlight.
        if (position != 0 && position != 3 && position != 9 && position != 15 && position != 18) {
            info = (DouBanChannel) getItem(position);
            int resource = -1;
            if (info != null) {
                // The match needs the exact name, so every row whose channel carries the current
                // playlist name is highlighted.
                if (info.getName().equals(MusicApp.curPlayListName)) {
                    // 2：播放中，3：暂停
                    if (MusicApp.mServiceManager.getPlayState() == 2) {
                        resource = R.drawable.douban_list_item2_pressed;
                    } else if (MusicApp.mServiceManager
                            .getPlayState() == 3) {
                        resource = R.drawable.douban_list_item2_focused;
                    }
                }

            }
            if (resource != -1) {
                mHolderItem2.douban_list_item2.setBackgroundResource(resource);
            } else {
                mHolderItem2.douban_list_item2.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.white));
            }
        }
        return convertView;

    }

    // 位置 0、3、9、15、18 为标题行，其余按所属分类返回类型
    @Override
    public int getItemViewType(int position) {

        if (position == 0 || position == 3 || position == 9|| position == 15|| position == 18){
            return TYPE_Title;
        }else {
			if (position > 0 && position < 3){
				return TYPE_Personal;
			}else if (position > 3 && position < 9) {
				return TYPE_LanguageYear;
			}else if (position > 9 && position < 15) {
				return TYPE_Style;
			}else if (position > 15 && position < 18){
				return TYPE_Mood;
			}else {
				return TYPE_Public;
			}
		}
    }

    @Override
    public int getViewTypeCount() {
        // One title type plus five category types, matching the values getItemViewType returns.
        return 6;
    }


    /**
     * Holder for channel rows from mResource2: the container that takes the highlight background,
     * the name and "MHz" texts, and the divider.
     */
    class HolderItem2 {
        LinearLayout douban_list_item2;
        TextView tv1;
        TextView tv2;
        View view2;
    }

    /**
     * Holder for title rows: tv1 shows the category title and tv2 the "more" link.
     */
    class HolderItem1 {
        LinearLayout  douban_list_item1;
        TextView tv1;
        TextView tv2;
        View view1;
        View view2;

    }

}
