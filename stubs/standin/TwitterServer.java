// Stand-in for the Twitter service (a sign-in service, not rebuilt): a small HTTP server on loopback
// that answers the OAuth 1.0a endpoints and statuses/update the way twitter4j asks for them. It hands
// out request tokens, approves one at the authorisation URL by redirecting to its callback with a
// verifier, trades a known token and verifier for an access token, and records the status text sent
// with a known access token. Unknown tokens are refused with 401.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	public final List<String> tweets=new ArrayList<String>();
	private final HttpServer server;
	private final Map<String,String> callbacks=new HashMap<String,String>();
	private final Map<String,String> verifiers=new HashMap<String,String>();
	private final Map<String,String> accessTokens=new HashMap<String,String>();
	private int next;

	/** Starts on a free loopback port and points twitter4j at it through its system properties. */
	public TwitterServer() throws IOException {
		server=HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		String base="http://127.0.0.1:"+server.getAddress().getPort();
		System.setProperty("twitter4j.oauth.requestTokenURL", base+"/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base+"/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base+"/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base+"/1.1/");
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * No oauth_signature or timestamp is checked here, unlike Twitter, which refuses a request
	 * whose signature does not match its consumer and token secrets.
	 */
	private synchronized void handle(HttpExchange x) throws IOException {
		// OAuth parameters come in the Authorization header, the form body or the query
		Pattern pair=Pattern.compile("(\\w+)=([^&]*)");
		Map<String,String> oauth=params(x.getRequestHeaders().getFirst("Authorization"), Pattern.compile("(\\w+)=\"([^\"]*)\""));
		oauth.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), pair));
		oauth.putAll(params(x.getRequestURI().getRawQuery(), pair));
		String path=x.getRequestURI().getPath();
		String token=oauth.get("oauth_token");
		if (path.endsWith("/oauth/request_token")) {
			String requestToken="request"+(++next);
			callbacks.put(requestToken, oauth.get("oauth_callback"));
			reply(x, 200, "oauth_token="+requestToken+"&oauth_token_secret=secret"+next+"&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authorize")) {
			if (!callbacks.containsKey(token)) { reply(x, 401, "unknown request token"); return; }
			String verifier="verifier"+(++next);
			verifiers.put(token, verifier);
			x.getResponseHeaders().set("Location", callbacks.get(token)+"?oauth_token="+token+"&oauth_verifier="+verifier);
			reply(x, 302, "");
		} else if (path.endsWith("/oauth/access_token")) {
			if (!String.valueOf(verifiers.remove(token)).equals(oauth.get("oauth_verifier"))) { reply(x, 401, "bad verifier"); return; }
			String accessToken="access"+(++next);
			accessTokens.put(accessToken, "accesssecret"+next);
			reply(x, 200, "oauth_token="+accessToken+"&oauth_token_secret="+accessTokens.get(accessToken)+"&user_id=1&screen_name=player");
		} else if (path.endsWith("/statuses/update.json") && accessTokens.containsKey(token)) {
			String text=oauth.get("status");
			tweets.add(text);
			System.out.println("TwitterServer tweet: "+text);
			reply(x, 200, "{\"id\":"+tweets.size()+",\"text\":\""+text.replace("\\", "\\\\").replace("\"", "\\\"")+"\"}");
		} else {
			reply(x, 401, "unknown token");
		}
	}

	private static Map<String,String> params(String text, Pattern pair) {
		Map<String,String> map=new HashMap<String,String>();
		if (text!=null) {
			Matcher m=pair.matcher(text);
			while (m.find()) {
				map.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange x, int code, String body) throws IOException {
		byte[] bytes=body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, bytes.length==0 ? -1 : bytes.length);
		OutputStream out=x.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
