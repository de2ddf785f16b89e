/*
 * Adapts a list of MyCard records into bank-card rows showing the bank name, a fixed card-type
 * label, a formatted account number and the bank logo. Views are recycled through a ViewHolder
 * kept in each row's tag, so the four view lookups happen only when a row is first inflated.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.MyCard;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.List;

public class CardAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyCard> cards;

	public CardAdapter(Context context, List<MyCard> cards) {
		// The inflater is created once from the context and reused for every new row.
		inflater = LayoutInflater.from(context);
		this.cards = cards;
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

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.my_card_item, parent,
					false);
			holder = new ViewHolder();
			holder.cardName = (TextView) convertView
					.findViewById(R.id.tvCardName);
			holder.cardType = (TextView) convertView
					.findViewById(R.id.tvCardType);
			holder.cardNo = (TextView) convertView.findViewById(R.id.tvCardNo);
			holder.bankLogo = (ImageView) convertView
					.findViewById(R.id.ivCardLogo);
			// Storing the holder in the tag is what lets the else branch skip findViewById for
			// recycled rows.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyCard card = this.getItem(position);
		holder.cardName.setText(card.getBankName());
		// Every row shows the same MyCard.CARD_TYPE constant, whatever the card.
		holder.cardType.setText(MyCard.CARD_TYPE);
		holder.cardNo.setText(UtilString.fmtBankCard(card.getBankAccNo()));
		// getBankLogo gives a drawable resource id, which setImageResource takes directly.
		holder.bankLogo.setImageResource(card.getBankLogo());
		return convertView;
	}

	private class ViewHolder {
		TextView cardName;
		TextView cardType;
		TextView cardNo;
		ImageView bankLogo;
	}

}
