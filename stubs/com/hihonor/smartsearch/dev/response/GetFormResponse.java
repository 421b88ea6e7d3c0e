package com.hihonor.smartsearch.dev.response;

/**
 * Stand-in for the search engine SDK's answer to an index form request (outside library, not built
 * here): whether the index exists and the version of its form.
 */
public class GetFormResponse {
    private final boolean successful;

    private final int version;

    public GetFormResponse(boolean successful, int version) {
        this.successful = successful;
        this.version = version;
    }

    public boolean successful() {
        return successful;
    }

    public int getVersion() {
        return version;
    }
}
