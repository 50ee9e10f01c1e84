package selvolix.smartalytics.market.model.net;

import com.google.gson.annotations.SerializedName;

/**
 * One of a provider's stores, from its "partnerStoreList".
 */
public class Store implements MarketKeys {
  @SerializedName(JSK_NAME)
  protected String name;
  @SerializedName(JSK_ADDRESS)
  protected String address;
  @SerializedName(JSK_CITY)
  protected String city;
  @SerializedName(JSK_CONTACT)
  protected String contact;
  @SerializedName(JSK_SCHEDULE)
  protected String schedule;

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getContact() {
    return contact;
  }

  public String getName() {
    return name;
  }

  public String getSchedule() {
    return schedule;
  }
}
