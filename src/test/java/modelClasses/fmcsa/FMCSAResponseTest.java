/*
 * Parses a recorded FMCSA ELD submission reply with FMCSAResponse.parseXML, then checks the
 * submission id, the status and each validation error's detail. It also checks the short-keyed
 * JSON that Gson builds from the parsed object. A second test hands parseXML an HTML error page
 * and expects empty strings and an empty error list instead of an exception. Each test starts from
 * AppTestSupport.resetApp.
 */
package modelClasses.fmcsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppTestSupport;

/** The reply of the FMCSA ELD submission service, as WebServiceControl.sendELDDataFile hands it to parseXML. */
@RunWith(RobolectricTestRunner.class)
public class FMCSAResponseTest {

    /**
     * The two Detail values use the two XML ways of escaping text: entities (&quot;, &amp;, &lt;,
     * &gt;) in the first and a CDATA section in the second. The detail assertions expect both to
     * come out as plain characters.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
            + "<s:Header><a:Action s:mustUnderstand=\"1\">http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/SubmitResponse</a:Action></s:Header>"
            + "<s:Body><SubmitResponse xmlns=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\"><SubmitResult>"
            + "<Broadcast>The ELD output file has 2 error(s).</Broadcast>"
            + "<ErrorCount>2</ErrorCount>"
            + "<Errors>"
            + "<ValidationError><ErrorType>Error</ErrorType><Message>Invalid line data check value</Message>"
            + "<Detail>Line 3 (ELD Event List): expected &quot;2A&quot; &amp; found &lt;D7&gt;</Detail></ValidationError>"
            + "<ValidationError><ErrorType>Warning</ErrorType><Message>Missing segment</Message>"
            + "<Detail><![CDATA[No \"End of File:\" segment]]></Detail></ValidationError>"
            + "</Errors>"
            + "<Status>Rejected</Status>"
            + "<SubmissionId>5c1d7a3e-0000-4e1a-9d0b-000000000001</SubmissionId>"
            + "</SubmitResult></SubmitResponse></s:Body></s:Envelope>";

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    @Test
    public void submissionReplyWithErrors() {
        FMCSAResponse response = new FMCSAResponse();
        // parseXML fills the object in place, and the getters read the result afterwards.
        response.parseXML(REPLY);

        assertEquals("5c1d7a3e-0000-4e1a-9d0b-000000000001", response.getSubmissionId());
        assertEquals("Rejected", response.getStatus());
        assertEquals(2, response.getErrors().size());
        // Traced: &quot;2A&quot; becomes "2A", &amp; becomes & and &lt;D7&gt; becomes <D7>.
        assertEquals("Line 3 (ELD Event List): expected \"2A\" & found <D7>", response.getErrors().get(0).getDetail());
        assertEquals("No \"End of File:\" segment", response.getErrors().get(1).getDetail());
        // what the app sends the backend (FMCSAResponseBL.AddFMCSAResponseToTransfer)
        String json = new Gson().toJson(response);
        // Passes only if fm3, the Broadcast text, is written directly before fm4. fm4 must hold
        // ErrorCount as the number 2, not the string "2".
        assertTrue(json, json.contains("\"fm3\":\"The ELD output file has 2 error(s).\",\"fm4\":2"));
        // The opening brace pins fv1 (ErrorType) and fv2 (Message) as the first two keys of the
        // second error's object.
        assertTrue(json, json.contains("{\"fv1\":\"Warning\",\"fv2\":\"Missing segment\""));
    }

    @Test
    public void replyThatIsNoXmlLeavesTheResponseEmpty() {
        FMCSAResponse response = new FMCSAResponse();
        // The body is cut off with unclosed tags. The getters are expected to give "" rather than
        // null.
        response.parseXML("<html><body>503 Service Unavailable");
        assertEquals("", response.getSubmissionId());
        assertEquals("", response.getStatus());
        assertTrue(response.getErrors().isEmpty());
    }
}
