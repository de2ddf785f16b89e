/*
 * Shows the user's saved cards in a payment picker and reuses BankAdapter.newRow, so these rows
 * match the bank list. getView sets the logo and builds a label from three parts: the bank name,
 * the MyCard.CARD_TYPE text and the last digits chosen by getTail.
 */
package com.dalvadex.paijinbao.custom.spinner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvadex.paijinbao.model.MyCard;

import java.util.List;

/**
 * 支付方式对话框里的银行卡列表：每行是银行Logo、银行名称和卡号尾号(行在代码里生成)
 */
public class WalletAdapter extends BaseAdapter {

	private Context context;
	private List<MyCard> cards;

	/**
	 * 列表按引用保存，修改后调用notifyDataSetChanged
	 */
	public WalletAdapter(Context context, List<MyCard> cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards == null ? 0 : cards.size();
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
		if (convertView == null) {
			convertView = BankAdapter.newRow(context);
		}
		BankAdapter.ViewHolder holder = (BankAdapter.ViewHolder) convertView.getTag();
		MyCard card = getItem(position);
		if (card.getBankLogo() != 0) {
			holder.ivLogo.setImageResource(card.getBankLogo());
			holder.ivLogo.setVisibility(View.VISIBLE);
		} else {
			holder.ivLogo.setImageDrawable(null);
			// INVISIBLE, unlike BankAdapter's GONE, keeps the logo's space, so labels stay aligned
			// with the rows that do show a logo.
			holder.ivLogo.setVisibility(View.INVISIBLE);
		}
		// 与选中后显示的文字一致，例如：中国银行 储蓄卡 （尾号1234）
		StringBuilder name = new StringBuilder();
		// An empty bank name is skipped together with its trailing space, so the label then starts
		// with the card type.
		if (!TextUtils.isEmpty(card.getBankName())) {
			name.append(card.getBankName()).append(" ");
		}
		name.append(MyCard.CARD_TYPE);
		String tail = getTail(card);
		if (!TextUtils.isEmpty(tail)) {
			name.append(" （尾号").append(tail).append("）");
		}
		holder.tvName.setText(name.toString());
		return convertView;
	}

	/** 卡号后四位：优先用cardTail，否则从卡号截取 */
	private String getTail(MyCard card) {
		String tail = card.getCardTail();
		// The literal string "null" counts as missing here, just as an empty value does, and the
		// same rule applies to the account number below.
		if (!TextUtils.isEmpty(tail) && !"null".equals(tail)) {
			return tail;
		}
		String no = card.getBankAccNo();
		if (TextUtils.isEmpty(no) || "null".equals(no)) {
			return "";
		}
		// Keeps the last four characters: "6222021234" gives "1234". A number of four characters
		// or fewer, such as "123", is returned whole.
		return no.length() > 4 ? no.substring(no.length() - 4) : no;
	}
}
