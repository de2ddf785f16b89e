/*
 * Shows the user's bank cards as a single-choice list and reports taps through
 * OnItemClickListener. Each row's clickable area carries its position as a tag. The shared click
 * listener reads that tag, records the card's account number as the selection, redraws and then
 * calls the listener. Rows decide their tick by comparing their account number with the stored
 * number, not by position, so the choice follows the card if the list is reordered.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.MyCard;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.List;

public class SelectCardAdapter extends BaseAdapter {

    private List<MyCard> cards;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private View.OnClickListener onClickListener;
    /**
     * Position last chosen by a tap or a setter; also passed on to the item listener.
     */
    private int selePos = -1;
    /**
     * Account number of the selected card, matched against each row in getView to place the tick.
     */
    private String cardNo = "";

    public SelectCardAdapter(Context context,List<MyCard> cards){
        this.inflater = LayoutInflater.from(context);
        this.cards = cards;

        init();
    }

    private void init(){
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag is the Integer position set in getView just before this listener is
                // attached.
                selePos = (Integer) view.getTag();

                setSelectedPosition(selePos);

                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(view,selePos);
                }
            }
        };
    }

    public void setSelectedPosition(int pos){

        // Positions past the end are ignored, which keeps the old selection and skips the redraw.
        if(cards == null || pos >= cards.size())
            return;

        selePos = pos;
        MyCard c = cards.get(pos);
        cardNo = c.getBankAccNo();
        notifyDataSetChanged();
    }

    /**
     * Same as setSelectedPosition but without notifyDataSetChanged, for callers that set the
     * choice before the list is shown or that redraw themselves; selePos is stored even when pos
     * is out of range, while cardNo then stays unchanged.
     */
    public void setSelectedPositionNoNotify(int pos){
        selePos = pos;

        if(cards == null || pos >= cards.size())
            return;

        MyCard c = cards.get(pos);
        cardNo = c.getBankAccNo();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public MyCard getItem(int position) {

        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = inflater.inflate(R.layout.select_card_item,parent,false);
        }

        TextView tvCardName = (TextView) convertView.findViewById(R.id.tvBankName);

        TextView tvLimit =  (TextView) convertView.findViewById(R.id.tvLimit);
        TextView tvCardNo = (TextView) convertView.findViewById(R.id.tvCardNo);

        ImageView ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);

        MyCard card = getItem(position);

        String currCardNo = card.getBankAccNo();
        // An account number of "0" shows the bank name alone; any other number adds the
        // savings-card suffix with the card tail, e.g. bank "X" and tail "1234" give
        // "X储蓄卡(尾号1234)".
        if("0".equals(currCardNo)){
            tvCardName.setText(card.getBankName());
        }else{
            tvCardName.setText(card.getBankName()+"储蓄卡" + "(尾号"+card.getCardTail()+")");
        }

        tvLimit.setText(card.getLimitMemo());
        tvCardNo.setText(UtilString.fmtBankCard(card.getBankAccNo()));

        RelativeLayout rlSelectCard = (RelativeLayout) convertView.findViewById(R.id.rlSelectCard);
        // Set again on every call because a recycled row may have belonged to another position.
        rlSelectCard.setTag(position);

        // Only the row whose account number equals cardNo shows the tick; GONE also removes the
        // icon's space in the other rows.
        if(cardNo.equals(card.getBankAccNo())){
            ivSelect.setVisibility(View.VISIBLE);
        }else{
            ivSelect.setVisibility(View.GONE);
        }

        rlSelectCard.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * Called after the selection is stored and the redraw requested, with the tapped view and its
     * position.
     */
    public static interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener = l;
    }
}
