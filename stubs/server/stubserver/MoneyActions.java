package stubserver;

/** The stub server's search_balance, configs, sign_in, recharge and billing (issue 6). */
class MoneyActions {

	static void register(StubServer server) {
	}

	/**
	 * The sysmsg reply's order_list for the "|"-joined card numbers the app names: each order of
	 * those cards as {orderid, res} (TODO issue 6).
	 */
	static StubServer.Raw orderList(StubServer server, String cards) {
		return StubServer.array(new java.util.ArrayList<Object>());
	}
}
