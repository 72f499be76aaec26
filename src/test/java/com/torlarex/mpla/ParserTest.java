/*
 * Feeds hand-written JSON replies straight into each web service's parseFromBatch and checks both
 * what the shared listener was told and what the parser kept. The parse helper resets error before
 * each reply, so every assertion on error reads the outcome of the reply parsed just before it. A
 * null error means onSuccess ran, and a number means onError ran with that code.
 */
package com.torlarex.mpla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_GetAlbuns;
import com.torlarex.mpla.ws.WS_GetNews;
import com.torlarex.mpla.ws.WS_GetProvincias;
import com.torlarex.mpla.ws.WS_GetUser;
import com.torlarex.mpla.ws.WS_IsSubscribed;
import com.torlarex.mpla.ws.WS_Login;
import com.torlarex.mpla.ws.Webservice;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The web service replies the parsers refuse, skip or turn into error codes. */
public class ParserTest extends AppTest {

    /** Code given to onError, or null after onSuccess. */
    private Integer error;

    /**
     * One listener is shared by every web service built in these tests; it does nothing but record
     * the last outcome into error.
     */
    private final ListenerWebserviceResponse listener = new ListenerWebserviceResponse() {
        @Override
        public void onSuccess() {
            error = null;
        }

        @Override
        public void onError(int errorCode, HashMap<String, String> errors) {
            error = errorCode;
        }
    };

    private void parse(Webservice webservice, String reply) throws JSONException {
        // -999 is a value neither callback sets, so if parseFromBatch called neither onSuccess nor
        // onError, the next assertion on error fails instead of passing on the previous reply's
        // result.
        error = -999;
        webservice.parseFromBatch(new JSONObject(reply));
    }

    @Test
    public void missingOrNonzeroStatusIsAnError() throws JSONException {
        WS_GetNews news = new WS_GetNews(context(), listener);
        // A reply lacking status is expected to report error code 0, the same code given further
        // down for status 0 with no data array.
        parse(news, "{\"data\":[]}");
        assertEquals(Integer.valueOf(0), error);
        // A non-zero status is passed on as the error code (3 here), and none of the data entries
        // are kept, not even the well-formed one.
        parse(news, "{\"status\":3,\"data\":[{\"title\":\"a\"}]}");
        assertEquals(Integer.valueOf(3), error);
        assertTrue(news.getNoticias().isEmpty());
        parse(news, "{\"status\":0}");
        assertEquals(Integer.valueOf(0), error);

        WS_Login login = new WS_Login(context(), listener);
        parse(login, "{\"status\":1}");
        assertEquals(Integer.valueOf(1), error);
        // For a user an empty data array is an error with code 0, not a success with no user.
        parse(new WS_GetUser(context(), listener, "s", 1), "{\"status\":0,\"data\":[]}");
        assertEquals(Integer.valueOf(0), error);
    }

    @Test
    public void badEntriesAreSkippedAndTheRestKept() throws JSONException {
        WS_GetNews news = new WS_GetNews(context(), listener);
        // The plain string "x" is not an object and is dropped while the object after it is kept;
        // highlight 2 reads as not highlighted, and a missing description becomes "-".
        parse(news, "{\"status\":0,\"data\":[\"x\",{\"title\":\"a\",\"highlight\":2,\"date\":\"2026-01-02 03:04:05\"}]}");
        assertEquals(null, error);
        assertEquals(1, news.getNoticias().size());
        assertFalse(news.getNoticias().get(0).isHighlight());
        assertEquals("-", news.getNoticias().get(0).getDescription());

        WS_GetAlbuns albuns = new WS_GetAlbuns(context(), listener);
        // An album without a photos array is dropped whole; in the second album the number 1 is
        // skipped, leaving one url.
        parse(albuns, "{\"status\":0,\"data\":[{\"title\":\"sem fotos\"},{\"title\":\"b\",\"photos\":[1,{\"url\":\"u\"}]}]}");
        assertEquals(1, albuns.getAlbuns().size());
        assertEquals(1, albuns.getAlbuns().get(0).getUrls().size());

        WS_GetProvincias provincias = new WS_GetProvincias(context(), listener);
        // A province without cidades is dropped; in the other, the 0 is skipped, so the first city
        // kept has id 5.
        parse(provincias, "{\"status\":0,\"data\":[{\"id\":1,\"nome\":\"sem cidades\"},{\"id\":2,\"nome\":\"P\",\"cidades\":[0,{\"id\":5,\"nome\":\"C\"}]}]}");
        assertEquals(1, provincias.getProvincias().size());
        assertEquals(5, provincias.getProvincias().get(0).getCities().get(0).getId());
    }

    @Test
    public void newsletterReplies() throws JSONException {
        WS_IsSubscribed lists = new WS_IsSubscribed(context(), listener);
        String listId = context().getString(R.string.mailChimpListID);
        // Neither result carries the id of the list named by R.string.mailChimpListID (the second
        // has no id at all), so isSubscribed is false; the next reply names that id and makes it
        // true.
        parse(lists, "{\"results\":[{\"id\":\"outra\"},{\"name\":\"sem id\"}]}");
        assertFalse(lists.isSubscribed());
        parse(lists, "{\"results\":[{\"id\":\"" + listId + "\"}]}");
        assertTrue(lists.isSubscribed());
        // The newsletter list replies carry no status field, yet the last one still went through
        // onSuccess.
        assertEquals(null, error);

        // A newsletter error object hands its numeric code field (214 here) to onError.
        parse(new com.torlarex.mpla.ws.WS_Subscribe(context(), listener), "{\"status\":\"error\",\"code\":214}");
        assertEquals(Integer.valueOf(214), error);
    }
}
