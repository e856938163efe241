package shaded.datahub.com.aliyun.datahub.client.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: ordered fields of a tuple topic; names are matched case-insensitively. */
public class RecordSchema {
    @JsonProperty("fields") private List<Field> fields = new ArrayList<>();

    public RecordSchema() {
    }

    public RecordSchema(List<Field> fields) {
        this.fields = new ArrayList<>(fields);
    }

    public RecordSchema addField(Field field) {
        if (containsField(field.getName())) {
            throw new IllegalArgumentException("Field already exists: " + field.getName());
        }
        fields.add(field);
        return this;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Field getField(int index) {
        return fields.get(index);
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsField(String name) {
        return getFieldIndex(name) >= 0;
    }
}
