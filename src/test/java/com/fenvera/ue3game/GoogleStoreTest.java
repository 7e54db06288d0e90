/*
 * Tests the store that UE3JavaApp placed in UE3JavaStore.StoreSupport, through a seeded IabHelper
 * catalog. createStore requests three SKUs, one of them missing, with only the first marked
 * consumable. The tests check the product list, the purchase payload, consumption of owned
 * consumables, and failures before connecting and after destroy. The last test checks that
 * UE3JavaCrypto round-trips a string.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.IabHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Base64;

public class GoogleStoreTest extends AppTestBase
{
	private void createStore() throws Exception
	{
		IabHelper.addProduct("gem", "Gem", "A gem", "$1.00");
		IabHelper.addProduct("gold", "Gold", "Some gold", "$2.00");
		// The boolean array is parallel to the SKUs: gem is consumable, missing and gold are not.
		UE3JavaStore.StoreSupport.CreateStore("key", new String[] {"gem", "missing", "gold"}, new boolean[] {true, false, false});
		settle();
	}

	@Test
	public void createStoreListsOnlySkusWithDetailsInTheOrderAsked() throws Exception
	{
		createStore();
		Object[] list = only("ProcessProductList");
		assertEquals(2, list[0]);
		// Unlike the Amazon store, the arrays keep the request's length of 3 with a trailing null,
		// and Count 2 gives how many leading entries are filled, in the order asked.
		assertArrayEquals(new String[] {"gem", "gold", null}, (String[]) list[1]);
		assertArrayEquals(new String[] {"Gem", "Gold", null}, (String[]) list[2]);
		assertArrayEquals(new String[] {"A gem", "Some gold", null}, (String[]) list[3]);
		assertArrayEquals(new String[] {"$1.00", "$2.00", null}, (String[]) list[4]);
		assertTrue(calls("PurchaseComplete").isEmpty());
	}

	@Test
	public void paidPurchaseReportsDigestAndPurchaseData() throws Exception
	{
		createStore();
		IabHelper.setPaying(true);
		UE3JavaStore.StoreSupport.RequestPurchase("gold", false);
		settle();
		Object[] done = only("PurchaseComplete");
		assertEquals(true, done[0]);
		assertEquals("gold", done[1]);
		JSONObject payload = new JSONObject((String) done[2]);
		// The payload JSON holds digest and base64Json; decoding base64Json gives the purchase
		// JSON, whose developerPayload is USERNAME joined to the SKU by a dot.
		JSONObject purchase = new JSONObject(new String(Base64.getDecoder().decode(payload.getString("base64Json")), "UTF-8"));
		assertEquals("gold", purchase.getString("productId"));
		assertEquals("USERNAME.gold", purchase.getString("developerPayload"));
		assertTrue(payload.getString("digest").length() > 0);
	}

	@Test
	public void unpaidPurchaseFails() throws Exception
	{
		createStore();
		UE3JavaStore.StoreSupport.RequestPurchase("gold", false);
		settle();
		// An unpaid failure keeps the SKU in the product slot and leaves the payload empty.
		assertArrayEquals(new Object[] {false, "gold", ""}, only("PurchaseComplete"));
	}

	@Test
	public void consumablePurchaseIsConsumedThenReported() throws Exception
	{
		createStore();
		IabHelper.setPaying(true);
		UE3JavaStore.StoreSupport.RequestPurchase("gem", true);
		settle();
		Object[] done = only("PurchaseComplete");
		assertEquals(true, done[0]);
		assertEquals("gem", done[1]);
		clearCallbacks();
		// Creating the store again reports no leftover purchase, which shows the consumable was
		// consumed when it was bought.
		createStore();
		assertTrue("consumed, so nothing is left over", calls("PurchaseComplete").isEmpty());
	}

	@Test
	public void ownedConsumableLeftOverIsConsumedWhenTheStoreIsCreated() throws Exception
	{
		createStore();
		IabHelper.setPaying(true);
		// gem is bought with the consumable flag false, so it stays owned; the next createStore
		// marks gem consumable, consumes it and reports it as a successful purchase.
		UE3JavaStore.StoreSupport.RequestPurchase("gem", false);
		settle();
		clearCallbacks();
		createStore();
		Object[] done = only("PurchaseComplete");
		assertEquals(true, done[0]);
		assertEquals("gem", done[1]);
	}

	@Test
	public void purchaseBeforeConnectingOrAfterDestroyFails() throws Exception
	{
		// The first request comes before the store is created and the second after the activity is
		// destroyed with paying on; both fail, in call order.
		UE3JavaStore.StoreSupport.RequestPurchase("gold", false);
		createStore();
		controller.pause().stop().destroy();
		IabHelper.setPaying(true);
		UE3JavaStore.StoreSupport.RequestPurchase("gold", false);
		settle();
		assertEquals(2, calls("PurchaseComplete").size());
		assertArrayEquals(new Object[] {false, "gold", ""}, calls("PurchaseComplete").get(0).args);
		assertArrayEquals(new Object[] {false, "gold", ""}, calls("PurchaseComplete").get(1).args);
	}

	@Test
	public void cryptoRoundTripsAndRefusesAWrongKey() throws Exception
	{
		// A value encrypted with one key decrypts back with that key; the other key must make
		// decrypt throw BadPaddingException, and any other outcome fails the test.
		String secret = UE3JavaCrypto.encrypt("hello engine", "0123456789abcdef");
		assertEquals("hello engine", UE3JavaCrypto.decrypt(secret, "0123456789abcdef"));
		try
		{
			UE3JavaCrypto.decrypt(secret, "fedcba9876543210");
			throw new AssertionError("a wrong key decrypted");
		}
		catch (javax.crypto.BadPaddingException expected)
		{
		}
	}
}
