/*
 * Drives the payment popup: a PopupWindow at the bottom of the screen that shows the order's cash
 * and voucher amounts, lets the user choose between cash balance and a bank card, and collects the
 * pay password through a custom keyboard. showPopup builds the window on first use through
 * initPopup. initPopup starts CardTask to load the logged-in user's cards, wires the card
 * selection dialog and sets up the keyboard. setOrder has to be called before the first showPopup,
 * because opening reads the amounts from order and the card choices write into it. Each finished
 * password entry goes to the OnTextChangeListener.
 */
package com.dalvadex.paijinbao.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.BindCardFirstActivity;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.spinner.WalletAdapter;
import com.dalvadex.paijinbao.model.MyCard;
import com.dalvadex.paijinbao.model.Order;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.CardService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("all")
public class PopupPay
{
    private Context         context;
    /**
     * Root of the inflated popup_pay layout; every later findViewById in this class, and the
     * keyboard, works on it.
     */
    View                    view;
    private PopupWindow     popup;
    private Activity        activity;
    private WalletAdapter   adapter;
    private LoadingDialog   loading;
    private CardService     cardService;
    private Order           order;
    private ListView        lvCard;
    private TextView        tvCard;
    private TextView        tvCash;
    private TextView        tvVoucher;
    private User            user;
    KeyboardUtil            keyBoard;
    /**
     * Holds the last password text from the keyboard, either a full six-character entry or the
     * partial input reported by inputUnOver.
     */
    String                  payPwd;
    /**
     * Starts empty, so a card dialog opened before CardTask finishes lists no cards; CardTask then
     * replaces the field with the loaded list.
     */
    private List<MyCard>    cards = new ArrayList<MyCard>();
    OnTextChangeListener    listener;

    public PopupPay(Context context, Activity activity, OnTextChangeListener listener)
    {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    public void initPopup()
    {
        loading = new LoadingDialog(context);
        user = App.getInstance().getLoginUser();
        view = LayoutInflater.from(context).inflate(R.layout.popup_pay, null, false);
        popup = new PopupWindow(view, Tools.getScreenPro(activity, 0), Tools.getScreenPro(activity, 1), true);
        popup.setContentView(view);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_mask));
        // Every close, the back key's too, clears the typed password.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                keyBoard.clearTextView();
            }
        });
        cardService = new CardService(context);
        // When reached from showPopup, the result arrives on the main thread after tvCard is
        // assigned, because that assignment runs in the same showPopup call right after initPopup
        // returns.
        new CardTask().execute();
        initEvent();
        initPwdView();

        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                dismiss();
                return false;
            }
        });
    }

    private void initEvent()
    {
        Button btnClose = (Button) view.findViewById(R.id.btnBack);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The window is showing whenever this button can be pressed, so showPopup takes
                // its toggle branch and closes it.
                showPopup();
            }
        });

        RelativeLayout rlCard = (RelativeLayout) view.findViewById(R.id.rlCard);
        rlCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the pay popup before opening the bank dialog. The dialog's back, cash and
                // card actions call showPopup again to reopen it, while adding a card leaves it
                // closed.
                showPopup();
                final CustomDialog cDialog = new CustomDialog(context, R.layout.dialog_select_pay_way,
                        R.string.dialog_title_select_bank, 0, null);
                // A new WalletAdapter is built on every open from the current cards field, so it
                // picks up the list that CardTask stored.
                adapter = new WalletAdapter(context, cards);
                lvCard = (ListView) cDialog.findViewById(R.id.lvCard);
                lvCard.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                Button btnBack = (Button) cDialog.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showPopup();
                        cDialog.dismiss();
                    }
                });

                final TextView dtvCash = (TextView) cDialog.findViewById(R.id.tvCash);
                dtvCash.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showPopup();
                        tvCard.setText(dtvCash.getText());
                        // Switching to cash balance clears the order's bank account number and
                        // leaves the previously set bank name untouched.
                        order.setBank_acc_no("");
                        cDialog.dismiss();
                    }
                });

                lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        MyCard card = cards.get(position);
                        showPopup();
                        // The label is the bank name, a fixed debit-card text and the card's tail
                        // in brackets; the order then takes both the account number and the bank
                        // name of that card.
                        tvCard.setText(card.getBankName() + " 储蓄卡 （尾号" + card.getCardTail() + "）");
                        order.setBank_acc_no(card.getBankAccNo());
                        order.setBank_name(card.getBankName());
                        cDialog.dismiss();
                    }
                });
                RelativeLayout rlAddCard = (RelativeLayout) cDialog.findViewById(R.id.rlAddCard);
                rlAddCard.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (user != null)
                        {
                            Intent intent = new Intent(context, SettingPayPwdActivity.class);
                            // A user whose getHasPayPass() equals 1 goes to card binding; any
                            // other value goes to setting a pay password first.
                            if (user.getHasPayPass() == 1)
                            {
                                intent = new Intent(context, BindCardFirstActivity.class);
                            }
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
                cDialog.show();
            }
        });
    }

    private void initPwdView()
    {
        LinearLayout llPayPwd = (LinearLayout) view.findViewById(R.id.llPwd);
        llPayPwd.setVisibility(View.VISIBLE);
        keyBoard = new KeyboardUtil(view, context, activity, llPayPwd, 220, new KeyboardUtil.InputFinishListener()
        {
            @Override
            public void inputHasOver(String pwd)
            {
                // Only a six-character entry replaces payPwd. For example, a finished entry of
                // four characters leaves payPwd at whatever inputUnOver last stored, yet it is
                // still passed to the listener.
                if (pwd != null && pwd.length() == 6)
                {
                    payPwd = pwd;
                }
                // The keyboard hides only once the stored password is six characters long.
                if (payPwd.length() == 6)
                {
                    keyBoard.hideKeyboard(view, context, activity);
                }
                listener.getPassword(pwd);
            }

            @Override
            public void inputUnOver(String pwd)
            {
                payPwd = pwd;
            }
        });
        llPayPwd.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the password row reopens the keyboard; returning false lets the row
                // still receive the touch.
                keyBoard.showKeyboard(view, context, activity);
                return false;
            }
        });
    }

    public Order getOrder()
    {
        return order;
    }

    public void setOrder(Order order)
    {
        this.order = order;
    }

    public void showPopup()
    {
        if (popup == null)
        {
            initPopup();
        }
        if (popup.isShowing())
        {
            popup.dismiss();
        }
        else
        {
            View v = activity.findViewById(R.id.popupLine);
            // The activity's popupLine view only supplies the window token. The gravity places the
            // popup at the bottom centre, 15 pixels up from the bottom edge.
            popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 15);
            popup.update();
            keyBoard.showKeyboard(view, context, activity);
            tvCash = (TextView) view.findViewById(R.id.tvCash);
            // Labels are refreshed from the current order on every open. An order with
            // pay_cash_money 30 shows 30 between the fixed label text and the currency unit.
            tvCash.setText("支付金额：" + order.getPay_cash_money() + "元");
            tvVoucher = (TextView) view.findViewById(R.id.tvVoucher);
            tvVoucher.setText("代金抵用：" + order.getPay_voucher_money() + "元");
            // tvCard is first assigned here, so code that sets its text relies on the window
            // having been opened at least once.
            tvCard = (TextView) view.findViewById(R.id.tvCard);
        }
    }

    public void dismiss()
    {
        if (popup.isShowing())
        {
            popup.dismiss();
        }
    }

    /**
     * Loads the logged-in user's cards off the main thread and shows a loading dialog until the
     * result is handled.
     */
    class CardTask extends AsyncTask<Void, Void, Map<String, Object>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loading.show("载入中...");
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params)
        {
            Map<String, Object> map = cardService.queryMyCards(App.getInstance().getLoginUser());
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result)
        {
            super.onPostExecute(result);
            // The result map must hold an Integer errCode: 1 replaces the card list, 0 shows
            // errMsg, and any other code only closes the loading dialog.
            int errCode = (Integer) result.get("errCode");
            if (errCode == 1)
            {
                cards.clear();
                // On both 1 and 0, the card label is reset and the order's bank account number is
                // cleared.
                cards = (List<MyCard>) result.get("cards");
                tvCard.setText("现金余额支付");
                order.setBank_acc_no("");
            }
            else if (errCode == 0)
            {
                T.showShort(context, result.get("errMsg").toString());
                tvCard.setText("现金余额支付");
                order.setBank_acc_no("");
            }
            loading.dismiss();
        }
    }

    public interface OnTextChangeListener
    {
        public void getPassword(String payPwd);
    }
}
