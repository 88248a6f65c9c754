/*
 * Immutable holder for a JSON reply carrying a code, identifier, access token and account id,
 * which Jackson builds through the annotated constructor.
 */
package be.garlevel.fireplug.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceRegisteredResponse {

    private final String code;
    private final String accessToken;
    private final Long   organisationId;
    private final String identifier;

    public String getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getOrganisationId() {
        return organisationId;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The JSON key access_token fills accessToken and account_id fills organisationId; the
     * parameter order differs from the field order, so a caller building one by hand passes
     * identifier second.
     */
    @JsonCreator
    public DeviceRegisteredResponse(
            @JsonProperty("code") String code,
            @JsonProperty("identifier") String identifier,
            @JsonProperty("access_token") String accessToken,
            @JsonProperty("account_id") Long organisationId) {
        this.code = code;
        this.accessToken = accessToken;
        this.organisationId = organisationId;
        this.identifier = identifier;
    }
}
