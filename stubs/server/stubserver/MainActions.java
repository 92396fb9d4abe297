package stubserver;

/** The stub server's sysmsg, notices, feedback, statistics, pages and the update file (issue 7). */
class MainActions {

	static void register(StubServer server) {
	}
}
