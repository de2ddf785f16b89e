/*
 * Checks the derived fields the model setters fill in on User, Fund and Bill. Each test sets one
 * raw value and reads back the flag, number, label or icon it should produce.
 */
package com.dalvadex.paijinbao.model;

import static org.junit.Assert.assertEquals;

import com.dalvadex.paijinbao.activity.R;

import org.junit.Test;

/** Values the model setters derive from what the server sends. */
public class ModelSettersTest {

	@Test
	public void userDerivesFlagsAndBalance() {
		User u = new User();
		u.setPay_password("1");
		assertEquals(1, u.getHasPayPass());
		u.setPay_password("0");
		assertEquals(0, u.getHasPayPass());

		u.setActive_status(1);
		assertEquals(0, u.getIs_bind());
		u.setActive_status(2);
		assertEquals(1, u.getIs_bind());

		u.setCash_money("12.50");
		// The cash string is parsed to a double, so the check allows a 1e-9 tolerance.
		assertEquals(12.5, u.getCash(), 1e-9);
	}

	@Test
	public void fundLabelsFollowTypeAndStatus() {
		Fund f = new Fund();
		f.setType(4);
		assertEquals("买单支付", f.getType_name());
		f.setType(9); // unknown type keeps the old label
		assertEquals("买单支付", f.getType_name());
		f.setStatus(4);
		assertEquals("处理中", f.getStatusLabel());
		f.setStatus(3);
		// Fund status 3 is expected to give the "all" label rather than a status of its own.
		assertEquals("全部", f.getStatusLabel());
	}

	@Test
	public void billLabelsAndIconFollowTypeAndStatus() {
		Bill b = new Bill();
		b.setType(6);
		assertEquals("充值", b.getTypeLabel());
		assertEquals(R.drawable.bill_r, b.getTypeIcon());
		b.setType(5);
		assertEquals("转账", b.getTypeLabel());
		assertEquals(R.drawable.bill_t, b.getTypeIcon());
		b.setStatus(5);
		assertEquals("支付成功", b.getStatusLabel());
		b.setStatus(3);
		// For a Bill, status 3 is expected to give an empty label, unlike Fund, where the same
		// status gives the "all" label.
		assertEquals("", b.getStatusLabel());
	}
}
