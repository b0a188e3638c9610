package modelClasses.fmcsa;

/**
 * Result of FMCSAFileSenderTaskController: a response code (-1 the file could not be read or
 * generated, -5 the file could not be sent, 3 the web service answered) and, for 3, the
 * web service reply.
 */
public class FMCSAFileSenderResponse {

    private int response;
    private FMCSAResponse fmcsaResponse;

    public FMCSAFileSenderResponse(int response, FMCSAResponse fmcsaResponse) {
        this.response = response;
        this.fmcsaResponse = fmcsaResponse;
    }

    public int getResponse() {
        return response;
    }

    public FMCSAResponse getFmcsaResponse() {
        return fmcsaResponse;
    }
}
