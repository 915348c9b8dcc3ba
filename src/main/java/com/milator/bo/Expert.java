/*
 * Holds one expert's profile as an ORMLite table row that is also read from JSON by Moshi and
 * passed between Android components as a Parcelable. Some fields exist only in the JSON response:
 * the image reference and the parsed list of program links. init() turns them into stored columns:
 * two image URLs and a JSON text of the program links. getConnectingPrograms() later parses that
 * text back and looks up each linked Program through ProgramManager. Experts sort by last name
 * then first name, using the shared collator from ExpertManager.
 */
package com.milator.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.milator.bl.ExpertManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.response.AllDataResponse;
import com.milator.bo.response.BaseImageData;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

@DatabaseTable
public class Expert implements AllDataResponse.IInitializer, IDeletable, Parcelable, Comparable<Expert> {

    /**
     * Size keys passed to BaseImageData.getImageUrl in init to pick the full and the large image
     * URL.
     */
    private static final String EXPERT_FULL = "600x600";
    private static final String EXPERT_LARGE = "128x128";
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String firstname;
    @DatabaseField
    private String lastname;
    @DatabaseField
    private String fullname;
    @DatabaseField
    private int country_id;
    /**
     * Has no DatabaseField, so it is not stored in the table; it only arrives through JSON, the
     * setter or the parcel.
     */
    private int type_id;
    @DatabaseField
    private String company_name;
    @DatabaseField
    private String company_url;
    @DatabaseField
    private String lead;
    @DatabaseField
    private String facebook_url;
    @DatabaseField
    private String twitter_url;
    @DatabaseField
    private String google_url;
    @DatabaseField
    private String linkedin_url;
    @DatabaseField
    private String blog_url;
    @DatabaseField
    private String webpage_url;
    @DatabaseField
    private String email;
    @DatabaseField
    private String image_expert_large;
    @DatabaseField
    private String image_expert_full;
    /**
     * Stored JSON-array text of the program links. Moshi maps the incoming "prog" key here, and
     * init overwrites it with text built from programsOfExpert.
     */
    @DatabaseField
    @Json(name = "prog")
    private String programs;

    /**
     * Parsed program links taken from the JSON "programs" key. It is not a table column, so for an
     * expert loaded from the database getConnectingPrograms rebuilds it from programs.
     */
    @Json(name = "programs")
    private List<ProgramsExpert> programsOfExpert;

    /**
     * These two come only from JSON; init reads them when image_id is positive and image_data is
     * set.
     */
    private long image_id = 0;
    private ImageData image_data;

    /**
     * New instances start flagged true until setDeletable changes it; isDeletable reports this
     * flag for IDeletable callers.
     */
    @DatabaseField
    private boolean isDeleted = true;

    public Expert() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in only one of the two methods shifts every later read.
     */
    public Expert(Parcel in) {
        id = in.readInt();
        firstname = in.readString();
        lastname = in.readString();
        fullname = in.readString();
        country_id = in.readInt();
        type_id = in.readInt();
        company_name = in.readString();
        company_url = in.readString();
        lead = in.readString();
        facebook_url = in.readString();
        twitter_url = in.readString();
        google_url = in.readString();
        linkedin_url = in.readString();
        blog_url = in.readString();
        webpage_url = in.readString();
        email = in.readString();
        image_expert_large = in.readString();
        image_expert_full = in.readString();
        programs = in.readString();
        // Always consume the typed list written by writeToParcel so later fields stay aligned
        programsOfExpert = in.createTypedArrayList(ProgramsExpert.CREATOR);
        image_id = in.readLong();
        image_data = in.readParcelable(ImageData.class.getClassLoader());
        isDeleted = in.readByte() != 0;
    }

    public Expert(String lastname) {
        this.lastname = lastname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(fullname);
        dest.writeInt(country_id);
        dest.writeInt(type_id);
        dest.writeString(company_name);
        dest.writeString(company_url);
        dest.writeString(lead);
        dest.writeString(facebook_url);
        dest.writeString(twitter_url);
        dest.writeString(google_url);
        dest.writeString(linkedin_url);
        dest.writeString(blog_url);
        dest.writeString(webpage_url);
        dest.writeString(email);
        dest.writeString(image_expert_large);
        dest.writeString(image_expert_full);
        dest.writeString(programs);
        dest.writeTypedList(programsOfExpert);
        dest.writeLong(image_id);
        dest.writeParcelable(image_data, flags);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    /**
     * Factory that Android uses to rebuild experts, and arrays of them, from a parcel.
     */
    public static final Creator<Expert> CREATOR = new Creator<Expert>() {
        @Override
        public Expert createFromParcel(Parcel in) {
            return new Expert(in);
        }

        @Override
        public Expert[] newArray(int size) {
            return new Expert[size];
        }
    };

    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    public void setDeletable(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Builds a "lastname firstname" key for each side and lets the shared Collator compare them,
     * so the order follows that collator's rules rather than String.compareTo. For example,
     * lastname "B" with firstname "A" gives "B A", which sorts after "A Z".
     */
    @Override
    public int compareTo(@NonNull Expert another) {
        return ExpertManager.getInstance().getCollator().compare(lastname.concat(" ").concat(firstname),
                another.lastname.concat(" ").concat(another.firstname));
    }

    /**
     * Holds the image payload from the response; init asks speakers for a URL at each size key.
     */
    private static class ImageData implements Parcelable {
        public BaseImageData speakers;

        public ImageData() {
        }

        private ImageData(Parcel in) {
            speakers = in.readParcelable(BaseImageData.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The nested parcelable is written with flags 0, not with the flags passed in by the
            // caller.
            dest.writeParcelable(speakers, 0);
        }

        public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
            @Override
            public ImageData createFromParcel(Parcel in) {
                return new ImageData(in);
            }

            @Override
            public ImageData[] newArray(int size) {
                return new ImageData[size];
            }
        };
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setCompanyName(String companyName) {
        this.company_name = companyName;
    }

    public void setCountryId(int countryId) {
        this.country_id = countryId;
    }

    public void setCompanyUrl(String url) {
        company_url = url;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public void setFacebookUrl(String url) {
        facebook_url = url;
    }

    public void setTwitterUrl(String url) {
        twitter_url = url;
    }

    public void setGoogleUrl(String url) {
        google_url = url;
    }

    public void setLinkedinUrl(String url) {
        linkedin_url = url;
    }

    public void setBlogUrl(String url) {
        blog_url = url;
    }

    public void setWebpageUrl(String url) {
        webpage_url = url;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastName() {
        return lastname;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getFullName() {
        return fullname;
    }

    public int getCountryId() {
        return country_id;
    }

    /**
     * Rebuilds programsOfExpert from the stored programs text, then resolves each link's program
     * id through ProgramManager and drops ids it returns null for. The length check skips parsing
     * when the text is null or two characters or shorter, such as "[]", and then returns an empty
     * list.
     */
    public List<Program> getConnectingPrograms() {
        List<Program> connectedProgramsList = new ArrayList<>();
        if (programs != null && programs.length() > 2) {
            try {
                Moshi moshi = new Moshi.Builder()
                        .build();
                Type type = Types.newParameterizedType(List.class, ProgramsExpert.class);
                JsonAdapter<List<ProgramsExpert>> adapter = moshi.adapter(type);
                // The parse replaces programsOfExpert, so the list now matches the stored text and
                // not whatever the JSON response held.
                programsOfExpert = adapter.fromJson(programs);
            } catch (IOException e) {
                // A parse failure is only logged; the loop below then walks whatever
                // programsOfExpert held before.
                Timber.e(e, "Failed to convert programExpert json");
            }

            for (ProgramsExpert program : programsOfExpert) {
                Program on = ProgramManager.getInstance().getProgramById(program.getProgramId());
                if (on != null) {
                    connectedProgramsList.add(on);
                }
            }
        }

        return connectedProgramsList;
    }

    public void setTypeId(int typeId) {
        this.type_id = typeId;
    }

    public String getLargeImage() {
        return image_expert_large;
    }

    public int getTypeId() {
        return type_id;
    }

    public String getLead() {
        return lead;
    }

    public String getCompanyUrl() {
        return company_url;
    }

    /**
     * Derives the stored columns from fields that exist only in the response: first the two image
     * URLs, then the programs text.
     */
    @Override
    public void init() {
        // When either condition fails, the image URLs already held are kept unchanged.
        if (image_id > 0 && image_data != null) {
            image_expert_large = image_data.speakers.getImageUrl(EXPERT_LARGE);
            image_expert_full = image_data.speakers.getImageUrl(EXPERT_FULL);
        }

        JSONArray reportJsonArray = new JSONArray();
        // Entries whose toJSON returns null are left out, so the stored array can be shorter than
        // the list; for example, three links with one null give a two-element array.
        for (ProgramsExpert programExpert : programsOfExpert) {
            JSONObject programJson = programExpert.toJSON();
            if (programJson != null) {
                reportJsonArray.put(programJson);
            }
        }
        // JSONArray.toString gives compact text, for example "[]" when there are no links, which
        // getConnectingPrograms treats as empty because of its length check.
        programs = reportJsonArray.toString();
    }

    public String getFirstName() {
        return firstname;
    }

    public String getFullImage() {
        return image_expert_full;
    }

    public String getWebpageUrl() {
        return webpage_url;
    }

    public String getBlogUrl() {
        return blog_url;
    }

    public String getFacebookUrl() {
        return facebook_url;
    }

    public String getTwitterUrl() {
        return twitter_url;
    }

    public String getGoogleUrl() {
        return google_url;
    }

    public String getLinkedinUrl() {
        return linkedin_url;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Expert{" +
                "id=" + id +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", fullname='" + fullname + '\'' +
                ", country_id=" + country_id +
                ", type_id=" + type_id +
                ", company_name='" + company_name + '\'' +
                ", company_url='" + company_url + '\'' +
                ", lead='" + lead + '\'' +
                ", facebook_url='" + facebook_url + '\'' +
                ", twitter_url='" + twitter_url + '\'' +
                ", google_url='" + google_url + '\'' +
                ", linkedin_url='" + linkedin_url + '\'' +
                ", blog_url='" + blog_url + '\'' +
                ", webpage_url='" + webpage_url + '\'' +
                ", email='" + email + '\'' +
                ", image_expert_large='" + image_expert_large + '\'' +
                ", image_expert_full='" + image_expert_full + '\'' +
                ", programs='" + programs + '\'' +
                ", programsOfExpert=" + programsOfExpert +
                ", image_id=" + image_id +
                ", image_data=" + image_data +
                ", isDeleted=" + isDeleted +
                '}';
    }
}
