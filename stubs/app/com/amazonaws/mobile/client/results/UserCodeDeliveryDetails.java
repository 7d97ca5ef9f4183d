/* Stand-in for the AWS Mobile Client's UserCodeDeliveryDetails: where a code or link was sent. */
package com.amazonaws.mobile.client.results;

public class UserCodeDeliveryDetails {
    private final String destination;
    private final String deliveryMedium;
    private final String attributeName;

    public UserCodeDeliveryDetails(String destination, String deliveryMedium, String attributeName) {
        this.destination = destination;
        this.deliveryMedium = deliveryMedium;
        this.attributeName = attributeName;
    }

}
