package stubserver;

/** The stub server's search_balance, configs, sign_in, recharge and billing (issue 6). */
class MoneyActions {

	static void register(StubServer server) {
	}
}
