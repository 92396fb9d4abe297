package stubserver;

/** The stub server's call, openservice and the call-bill page (issue 4). */
class CallActions {

	static void register(StubServer server) {
	}
}
