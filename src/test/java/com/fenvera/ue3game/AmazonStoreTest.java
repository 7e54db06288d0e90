/*
 * Exercises UE3JavaAmazonStore against a seeded PurchasingManager catalog and checks what reaches
 * the engine through the recorded ProcessProductList and PurchaseComplete callbacks. Each test
 * builds its own store. settle() follows every asynchronous step so that responses have arrived
 * before the assertions read them.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

public class AmazonStoreTest extends AppTestBase
{
	/**
	 * Seeds two SKUs before Init, then settles so the connection and user-id responses have
	 * arrived; callers get a connected store.
	 */
	private UE3JavaAmazonStore initStore() throws Exception
	{
		PurchasingManager.addItem("gem", "Gem", "A gem", "$1.00");
		PurchasingManager.addItem("gold", "Gold", "Some gold", "$2.00");
		UE3JavaAmazonStore store = new UE3JavaAmazonStore();
		store.Init(app);
		settle();
		return store;
	}

	@Test
	public void initConnectsAndKeepsTheUserId() throws Exception
	{
		UE3JavaAmazonStore store = initStore();
		// Reads private fields by reflection, so renaming mIsConnected or mUserID breaks this
		// test.
		Field connected = UE3JavaAmazonStore.class.getDeclaredField("mIsConnected");
		Field userId = UE3JavaAmazonStore.class.getDeclaredField("mUserID");
		connected.setAccessible(true);
		userId.setAccessible(true);
		assertEquals(true, connected.get(store));
		assertTrue(((String) userId.get(store)).length() > 0);
	}

	@Test
	public void createStoreListsTheItemsFoundAndSkipsUnavailableSkus() throws Exception
	{
		// Three SKUs are requested and one is unknown, so Count is 2; SKUs are compared as a set,
		// and each detail array is read at the index where gem landed, because the arrays share
		// that index.
		initStore().CreateStore("key", new String[] {"gem", "missing", "gold"}, new boolean[3]);
		settle();
		Object[] list = only("ProcessProductList");
		assertEquals(2, list[0]);
		assertEquals(new HashSet<String>(Arrays.asList("gem", "gold")), new HashSet<String>(Arrays.asList((String[]) list[1])));
		int gem = Arrays.asList((String[]) list[1]).indexOf("gem");
		assertEquals("Gem", ((String[]) list[2])[gem]);
		assertEquals("A gem", ((String[]) list[3])[gem]);
		assertEquals("$1.00", ((String[]) list[4])[gem]);
	}

	@Test
	public void failedItemRequestReportsNoProducts() throws Exception
	{
		initStore().CreateStore("key", new String[] {"missing"}, new boolean[1]);
		settle();
		// When no requested SKU exists, Count is 0 and all four arrays are null rather than empty.
		assertArrayEquals(new Object[] {0, null, null, null, null}, only("ProcessProductList"));
	}

	@Test
	public void paidPurchaseReportsUserIdAndPurchaseToken() throws Exception
	{
		UE3JavaAmazonStore store = initStore();
		// Purchases succeed only after setPaying(true); the payload is JSON carrying a non-empty
		// userId and purchaseToken.
		PurchasingManager.setPaying(true);
		store.RequestPurchase("gold", false);
		settle();
		Object[] done = only("PurchaseComplete");
		assertEquals(true, done[0]);
		assertEquals("gold", done[1]);
		JSONObject data = new JSONObject((String) done[2]);
		assertTrue(data.getString("userId").length() > 0);
		assertTrue(data.getString("purchaseToken").length() > 0);
	}

	@Test
	public void unpaidInvalidAndAlreadyOwnedPurchasesFail() throws Exception
	{
		UE3JavaAmazonStore store = initStore();
		// Unpaid, a known and an unknown SKU both fail with empty product and payload, reported in
		// request order.
		store.RequestPurchase("gold", false);
		store.RequestPurchase("missing", false);
		settle();
		assertEquals(2, calls("PurchaseComplete").size());
		assertArrayEquals(new Object[] {false, "", ""}, calls("PurchaseComplete").get(0).args);
		assertArrayEquals(new Object[] {false, "", ""}, calls("PurchaseComplete").get(1).args);
		// Buys gem once, discards those callbacks, then buys it again: the repeat purchase of an
		// owned SKU fails the same way.
		PurchasingManager.setPaying(true);
		store.RequestPurchase("gem", false);
		settle();
		clearCallbacks();
		store.RequestPurchase("gem", false);
		settle();
		assertArrayEquals(new Object[] {false, "", ""}, only("PurchaseComplete"));
	}

	@Test
	public void purchaseBeforeConnectingFailsAsAPurchase() throws Exception
	{
		// Init without settle leaves the store unconnected; that failure keeps the SKU in the
		// product slot, unlike the empty product of a connected failure, and no product list is
		// sent.
		UE3JavaAmazonStore store = new UE3JavaAmazonStore();
		store.Init(app);
		store.RequestPurchase("gem", false);
		settle();
		assertArrayEquals(new Object[] {false, "gem", ""}, only("PurchaseComplete"));
		assertTrue(calls("ProcessProductList").isEmpty());
	}
}
