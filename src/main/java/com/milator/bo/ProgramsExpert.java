/*
 * ProgramsExpert is one link between a program and an expert, with a type id, stored by ORMLite
 * and passed as a Parcelable. Program holds a list of these, turns it into JSON through toJSON()
 * when it is initialised, and later reads it back with Moshi. The JSON keys match the field names
 * Moshi reads. toJSON leaves out isDeleted.
 */
package com.milator.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.milator.bo.response.AllDataResponse;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@DatabaseTable
public class ProgramsExpert implements AllDataResponse.IInitializer, Parcelable, IDeletable {
    public static final Creator<ProgramsExpert> CREATOR = new Creator<ProgramsExpert>() {
        @Override
        public ProgramsExpert createFromParcel(Parcel in) {
            return new ProgramsExpert(in);
        }

        @Override
        public ProgramsExpert[] newArray(int size) {
            return new ProgramsExpert[size];
        }
    };
    /**
     * Assigned by the database on insert (generatedId), not taken from the data.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int program_id;
    @DatabaseField
    private int expert_id;
    @DatabaseField
    private int type_id;
    @DatabaseField
    private boolean isDeleted = true;

    public ProgramsExpert() {
    }

    /**
     * Field order must match writeToParcel; the flag is read as a byte where any non-zero value
     * means true.
     */
    private ProgramsExpert(Parcel in) {
        id = in.readInt();
        program_id = in.readInt();
        expert_id = in.readInt();
        type_id = in.readInt();
        isDeleted = in.readByte() != 0;
    }

    /**
     * No setup is needed; the empty body only satisfies IInitializer.
     */
    @Override
    public void init() {

    }

    @Override
    public String toString() {
        return "ProgramsExpert{" +
                "id=" + id +
                ", program_id=" + program_id +
                ", expert_id=" + expert_id +
                ", type_id=" + type_id +
                ", isDeleted=" + isDeleted +
                '}';
    }

    /**
     * Builds an object with id, program_id, expert_id and type_id. On JSONException it logs and
     * returns null, and Program.initExpertsOfProgram skips such entries.
     */
    @Nullable
    public JSONObject toJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("program_id", program_id);
            jsonObject.put("expert_id", expert_id);
            jsonObject.put("type_id", type_id);
            return jsonObject;
        } catch (JSONException e) {
            Timber.e(e, "Failed to convert programsExpert to json");
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(program_id);
        dest.writeInt(expert_id);
        dest.writeInt(type_id);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    /**
     * Backed by isDeleted, which starts true for a new instance.
     */
    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    @Override
    public void setDeletable(boolean deletable) {
        isDeleted = deletable;
    }

    public int getId() {
        return id;
    }

    public int getProgramId() {
        return program_id;
    }

    public int getExpertId() {
        return expert_id;
    }

    public int getTypeId() {
        return type_id;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
