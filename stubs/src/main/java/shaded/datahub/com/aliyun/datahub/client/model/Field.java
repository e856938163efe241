package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: one named, typed column of a tuple schema. */
public class Field {
    @JsonProperty("name") private final String name;
    @JsonProperty("type") private final FieldType type;
    @JsonProperty("notnull") private final boolean notNull;
    @JsonProperty("comment") private final String comment;

    public Field(String name, FieldType type) {
        this(name, type, false, null);
    }

    @JsonCreator
    public Field(@JsonProperty("name") String name, @JsonProperty("type") FieldType type,
                 @JsonProperty("notnull") boolean notNull, @JsonProperty("comment") String comment) {
        this.name = name;
        this.type = type;
        this.notNull = notNull;
        this.comment = comment;
    }

    public String getName() { return name; }
    public FieldType getType() { return type; }
    @JsonIgnore
    public boolean isAllowNull() { return !notNull; }
}
