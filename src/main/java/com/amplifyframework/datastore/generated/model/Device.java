/*
 * Defines an immutable Amplify DataStore model for a device record, with owner-only access:
 * create, update, delete and read are allowed only to the user whose cognito:username claim
 * matches the owner field. Static QueryField constants name each field so that queries can refer
 * to them. New instances come from a staged builder, which takes the required values in a fixed
 * order before build() becomes reachable. Existing instances are changed through copyOfBuilder(),
 * which preloads every current value and allows any setter to be overridden before building a new
 * object. justId() creates a shell that carries only an id.
 */
package com.amplifyframework.datastore.generated.model;

import androidx.core.util.ObjectsCompat;

import com.amplifyframework.core.model.AuthStrategy;
import com.amplifyframework.core.model.Model;
import com.amplifyframework.core.model.ModelOperation;
import com.amplifyframework.core.model.annotations.AuthRule;
import com.amplifyframework.core.model.annotations.ModelConfig;
import com.amplifyframework.core.model.annotations.ModelField;
import com.amplifyframework.core.model.query.predicate.QueryField;
import com.amplifyframework.core.model.temporal.Temporal;

import java.util.Objects;
import java.util.UUID;

import static com.amplifyframework.core.model.query.predicate.QueryField.field;

/** This is an auto generated class representing the Device type in your schema. */
@SuppressWarnings("all")
@ModelConfig(pluralName = "Devices", authRules = {
  @AuthRule(allow = AuthStrategy.OWNER, ownerField = "owner", identityClaim = "cognito:username", provider = "userPools", operations = { ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ })
})
public final class Device implements Model {
  // Each constant pairs the model name "Device" with one field name, so query predicates can
  // target that field. The strings must match the ModelField names below, or queries would refer
  // to fields the model does not have.
  public static final QueryField ID = field("Device", "id");
  public static final QueryField VERSION = field("Device", "version");
  public static final QueryField OWNER = field("Device", "owner");
  public static final QueryField APPLIANCE_ID = field("Device", "applianceId");
  public static final QueryField NAME = field("Device", "name");
  public static final QueryField GROUP = field("Device", "group");
  public static final QueryField TRADE = field("Device", "trade");
  public static final QueryField TYPE = field("Device", "type");
  public static final QueryField SUB_TYPE = field("Device", "subType");
  public static final QueryField DIRECTION = field("Device", "direction");
  public static final QueryField FRIENDLY_DESCRIPTION = field("Device", "friendlyDescription");
  public static final QueryField MANUFACTURER = field("Device", "manufacturer");
  public static final QueryField IS_REACHABLE = field("Device", "isReachable");
  public static final QueryField VALUE = field("Device", "value");
  // Fields marked isRequired are the ones the builder rejects as null. Only justId can produce an
  // instance where they are null.
  private final @ModelField(targetType="ID", isRequired = true) String id;
  private final @ModelField(targetType="Int", isRequired = true) Integer version;
  private final @ModelField(targetType="String", isRequired = true) String owner;
  private final @ModelField(targetType="String", isRequired = true) String applianceId;
  private final @ModelField(targetType="String", isRequired = true) String name;
  private final @ModelField(targetType="String", isRequired = true) String group;
  private final @ModelField(targetType="String", isRequired = true) String trade;
  private final @ModelField(targetType="Int", isRequired = true) Integer type;
  private final @ModelField(targetType="Int", isRequired = true) Integer subType;
  private final @ModelField(targetType="Boolean", isRequired = true) Boolean direction;
  private final @ModelField(targetType="String", isRequired = true) String friendlyDescription;
  private final @ModelField(targetType="String", isRequired = true) String manufacturer;
  // isReachable and value are optional in the schema, so the builder accepts null for both and
  // does not require a call to set them.
  private final @ModelField(targetType="Boolean") Boolean isReachable;
  private final @ModelField(targetType="String") String value;
  // The timestamps are read-only in the schema and are not final. Neither the constructor nor any
  // other member of this class assigns them, so every instance created here holds null for both.
  private @ModelField(targetType="AWSDateTime", isReadOnly = true) Temporal.DateTime createdAt;
  private @ModelField(targetType="AWSDateTime", isReadOnly = true) Temporal.DateTime updatedAt;
  public String getId() {
      return id;
  }
  
  public Integer getVersion() {
      return version;
  }
  
  public String getOwner() {
      return owner;
  }
  
  public String getApplianceId() {
      return applianceId;
  }
  
  public String getName() {
      return name;
  }
  
  public String getGroup() {
      return group;
  }
  
  public String getTrade() {
      return trade;
  }
  
  public Integer getType() {
      return type;
  }
  
  public Integer getSubType() {
      return subType;
  }
  
  public Boolean getDirection() {
      return direction;
  }
  
  public String getFriendlyDescription() {
      return friendlyDescription;
  }
  
  public String getManufacturer() {
      return manufacturer;
  }
  
  public Boolean getIsReachable() {
      return isReachable;
  }
  
  public String getValue() {
      return value;
  }
  
  public Temporal.DateTime getCreatedAt() {
      return createdAt;
  }
  
  public Temporal.DateTime getUpdatedAt() {
      return updatedAt;
  }
  
  // The constructor is private, so instances come only from justId or from a builder's build(). It
  // stores its arguments without checking them; the null checks happen in the builder setters.
  private Device(String id, Integer version, String owner, String applianceId, String name, String group, String trade, Integer type, Integer subType, Boolean direction, String friendlyDescription, String manufacturer, Boolean isReachable, String value) {
    this.id = id;
    this.version = version;
    this.owner = owner;
    this.applianceId = applianceId;
    this.name = name;
    this.group = group;
    this.trade = trade;
    this.type = type;
    this.subType = subType;
    this.direction = direction;
    this.friendlyDescription = friendlyDescription;
    this.manufacturer = manufacturer;
    this.isReachable = isReachable;
    this.value = value;
  }
  
  // Two devices are equal only if all sixteen fields match, including the two timestamps.
  // ObjectsCompat.equals treats two nulls as equal. Because getClass is compared, an object of any
  // other class is never equal.
  @Override
   public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
      Device device = (Device) obj;
      return ObjectsCompat.equals(getId(), device.getId()) &&
              ObjectsCompat.equals(getVersion(), device.getVersion()) &&
              ObjectsCompat.equals(getOwner(), device.getOwner()) &&
              ObjectsCompat.equals(getApplianceId(), device.getApplianceId()) &&
              ObjectsCompat.equals(getName(), device.getName()) &&
              ObjectsCompat.equals(getGroup(), device.getGroup()) &&
              ObjectsCompat.equals(getTrade(), device.getTrade()) &&
              ObjectsCompat.equals(getType(), device.getType()) &&
              ObjectsCompat.equals(getSubType(), device.getSubType()) &&
              ObjectsCompat.equals(getDirection(), device.getDirection()) &&
              ObjectsCompat.equals(getFriendlyDescription(), device.getFriendlyDescription()) &&
              ObjectsCompat.equals(getManufacturer(), device.getManufacturer()) &&
              ObjectsCompat.equals(getIsReachable(), device.getIsReachable()) &&
              ObjectsCompat.equals(getValue(), device.getValue()) &&
              ObjectsCompat.equals(getCreatedAt(), device.getCreatedAt()) &&
              ObjectsCompat.equals(getUpdatedAt(), device.getUpdatedAt());
      }
   }
   
   // The hash comes from concatenating the string form of all sixteen fields, with null appended
   // as the text "null". This keeps it consistent with equals: equal fields give the same string
   // and therefore the same hash. Different field splits can also collide; for example, name "ab"
   // with group "c" and name "a" with group "bc" concatenate to the same text. That is allowed,
   // because equals still tells such objects apart.
   @Override
   public int hashCode() {
      return new StringBuilder()
        .append(getId())
        .append(getVersion())
        .append(getOwner())
        .append(getApplianceId())
        .append(getName())
        .append(getGroup())
        .append(getTrade())
        .append(getType())
        .append(getSubType())
        .append(getDirection())
        .append(getFriendlyDescription())
        .append(getManufacturer())
        .append(getIsReachable())
        .append(getValue())
        .append(getCreatedAt())
        .append(getUpdatedAt())
        .toString()
        .hashCode();
   }
   
   // Produces text such as "Device {id=1, version=2, ..., updatedAt=null}", with String.valueOf
   // printing null fields as "null". The last field has no trailing comma.
   @Override
   public String toString() {
      return new StringBuilder()
        .append("Device {")
        .append("id=" + String.valueOf(getId()) + ", ")
        .append("version=" + String.valueOf(getVersion()) + ", ")
        .append("owner=" + String.valueOf(getOwner()) + ", ")
        .append("applianceId=" + String.valueOf(getApplianceId()) + ", ")
        .append("name=" + String.valueOf(getName()) + ", ")
        .append("group=" + String.valueOf(getGroup()) + ", ")
        .append("trade=" + String.valueOf(getTrade()) + ", ")
        .append("type=" + String.valueOf(getType()) + ", ")
        .append("subType=" + String.valueOf(getSubType()) + ", ")
        .append("direction=" + String.valueOf(getDirection()) + ", ")
        .append("friendlyDescription=" + String.valueOf(getFriendlyDescription()) + ", ")
        .append("manufacturer=" + String.valueOf(getManufacturer()) + ", ")
        .append("isReachable=" + String.valueOf(getIsReachable()) + ", ")
        .append("value=" + String.valueOf(getValue()) + ", ")
        .append("createdAt=" + String.valueOf(getCreatedAt()) + ", ")
        .append("updatedAt=" + String.valueOf(getUpdatedAt()))
        .append("}")
        .toString();
   }
   
   // The return type is the first stage, so callers must supply version, then owner, and so on in
   // order. Only after manufacturer do they reach BuildStep and build().
   public static VersionStep builder() {
      return new Builder();
   }
   
  /** 
   * Returns an instance of the object with only its ID populated.
   * @param id the id of the existing item this instance will represent
   * @return an instance of this model with only ID populated
   */
  public static Device justId(String id) {
    // This skips the builder, so none of the required-field checks apply. Every field other than
    // id is null, and version is null as well.
    return new Device(
      id,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null
    );
  }
  
  // Passes the current field values, including id, so the built copy keeps the same identity. The
  // timestamps are not passed and come back as null. For an instance from justId, the
  // CopyOfBuilder constructor's non-null check on version throws NullPointerException.
  public CopyOfBuilder copyOfBuilder() {
    return new CopyOfBuilder(id,
      version,
      owner,
      applianceId,
      name,
      group,
      trade,
      type,
      subType,
      direction,
      friendlyDescription,
      manufacturer,
      isReachable,
      value);
  }
  // Each stage interface exposes exactly one setter, and that setter returns the next stage. The
  // compiler therefore enforces both the order and the completeness of the required fields.
  public interface VersionStep {
    OwnerStep version(Integer version);
  }
  

  public interface OwnerStep {
    ApplianceIdStep owner(String owner);
  }
  

  public interface ApplianceIdStep {
    NameStep applianceId(String applianceId);
  }
  

  public interface NameStep {
    GroupStep name(String name);
  }
  

  public interface GroupStep {
    TradeStep group(String group);
  }
  

  public interface TradeStep {
    TypeStep trade(String trade);
  }
  

  public interface TypeStep {
    SubTypeStep type(Integer type);
  }
  

  public interface SubTypeStep {
    DirectionStep subType(Integer subType);
  }
  

  public interface DirectionStep {
    FriendlyDescriptionStep direction(Boolean direction);
  }
  

  public interface FriendlyDescriptionStep {
    ManufacturerStep friendlyDescription(String friendlyDescription);
  }
  

  public interface ManufacturerStep {
    BuildStep manufacturer(String manufacturer);
  }
  

  // This is the final stage. Here id, isReachable and value are optional, may be set in any order
  // or repeated, and build() can be called at any time.
  public interface BuildStep {
    Device build();
    BuildStep id(String id);
    BuildStep isReachable(Boolean isReachable);
    BuildStep value(String value);
  }
  

  // One mutable object implements every stage, and each setter returns this narrowed to the next
  // interface. The builder holds no synchronization, so one instance should not be shared across
  // threads while it is being filled.
  public static class Builder implements VersionStep, OwnerStep, ApplianceIdStep, NameStep, GroupStep, TradeStep, TypeStep, SubTypeStep, DirectionStep, FriendlyDescriptionStep, ManufacturerStep, BuildStep {
    private String id;
    private Integer version;
    private String owner;
    private String applianceId;
    private String name;
    private String group;
    private String trade;
    private Integer type;
    private Integer subType;
    private Boolean direction;
    private String friendlyDescription;
    private String manufacturer;
    private Boolean isReachable;
    private String value;
    @Override
     public Device build() {
        // A null id means a new record, so a random UUID string is created at build time. Calling
        // build() twice on the same builder without setting an id gives two devices with different
        // ids.
        String id = this.id != null ? this.id : UUID.randomUUID().toString();
        
        return new Device(
          id,
          version,
          owner,
          applianceId,
          name,
          group,
          trade,
          type,
          subType,
          direction,
          friendlyDescription,
          manufacturer,
          isReachable,
          value);
    }
    
    @Override
     public OwnerStep version(Integer version) {
        // This rejects null early with a NullPointerException, so a required field cannot be left
        // null through the builder. The same check applies when CopyOfBuilder replays existing
        // values.
        Objects.requireNonNull(version);
        this.version = version;
        return this;
    }
    
    @Override
     public ApplianceIdStep owner(String owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        return this;
    }
    
    @Override
     public NameStep applianceId(String applianceId) {
        Objects.requireNonNull(applianceId);
        this.applianceId = applianceId;
        return this;
    }
    
    @Override
     public GroupStep name(String name) {
        Objects.requireNonNull(name);
        this.name = name;
        return this;
    }
    
    @Override
     public TradeStep group(String group) {
        Objects.requireNonNull(group);
        this.group = group;
        return this;
    }
    
    @Override
     public TypeStep trade(String trade) {
        Objects.requireNonNull(trade);
        this.trade = trade;
        return this;
    }
    
    @Override
     public SubTypeStep type(Integer type) {
        Objects.requireNonNull(type);
        this.type = type;
        return this;
    }
    
    @Override
     public DirectionStep subType(Integer subType) {
        Objects.requireNonNull(subType);
        this.subType = subType;
        return this;
    }
    
    @Override
     public FriendlyDescriptionStep direction(Boolean direction) {
        Objects.requireNonNull(direction);
        this.direction = direction;
        return this;
    }
    
    @Override
     public ManufacturerStep friendlyDescription(String friendlyDescription) {
        Objects.requireNonNull(friendlyDescription);
        this.friendlyDescription = friendlyDescription;
        return this;
    }
    
    @Override
     public BuildStep manufacturer(String manufacturer) {
        Objects.requireNonNull(manufacturer);
        this.manufacturer = manufacturer;
        return this;
    }
    
    /**
     * Unlike the required setters, this one does not check for null, so passing null clears a
     * value that was set earlier.
     */
    @Override
     public BuildStep isReachable(Boolean isReachable) {
        this.isReachable = isReachable;
        return this;
    }
    
    @Override
     public BuildStep value(String value) {
        this.value = value;
        return this;
    }
    
    /** 
     * @param id id
     * @return Current Builder instance, for fluent method chaining
     */
    public BuildStep id(String id) {
        // Setting null here makes build() generate a fresh UUID. Setting the same id again keeps
        // an existing record's identity.
        this.id = id;
        return this;
    }
  }
  

  // This is an inner (non-static) class, so it is created through copyOfBuilder() on an existing
  // Device. Its overrides narrow every setter's return type to CopyOfBuilder, which lets callers
  // chain any setter in any order instead of following the staged sequence.
  public final class CopyOfBuilder extends Builder {
    private CopyOfBuilder(String id, Integer version, String owner, String applianceId, String name, String group, String trade, Integer type, Integer subType, Boolean direction, String friendlyDescription, String manufacturer, Boolean isReachable, String value) {
      // The id is set first and separately because id lives only on BuildStep. The staged chain
      // that follows does not start from it.
      super.id(id);
      // The values are replayed through the normal staged setters. Every required field therefore
      // passes the same non-null checks again.
      super.version(version)
        .owner(owner)
        .applianceId(applianceId)
        .name(name)
        .group(group)
        .trade(trade)
        .type(type)
        .subType(subType)
        .direction(direction)
        .friendlyDescription(friendlyDescription)
        .manufacturer(manufacturer)
        .isReachable(isReachable)
        .value(value);
    }
    
    /**
     * The cast always succeeds, because the parent setter returns this, and this is a
     * CopyOfBuilder.
     */
    @Override
     public CopyOfBuilder version(Integer version) {
      return (CopyOfBuilder) super.version(version);
    }
    
    @Override
     public CopyOfBuilder owner(String owner) {
      return (CopyOfBuilder) super.owner(owner);
    }
    
    @Override
     public CopyOfBuilder applianceId(String applianceId) {
      return (CopyOfBuilder) super.applianceId(applianceId);
    }
    
    @Override
     public CopyOfBuilder name(String name) {
      return (CopyOfBuilder) super.name(name);
    }
    
    @Override
     public CopyOfBuilder group(String group) {
      return (CopyOfBuilder) super.group(group);
    }
    
    @Override
     public CopyOfBuilder trade(String trade) {
      return (CopyOfBuilder) super.trade(trade);
    }
    
    @Override
     public CopyOfBuilder type(Integer type) {
      return (CopyOfBuilder) super.type(type);
    }
    
    @Override
     public CopyOfBuilder subType(Integer subType) {
      return (CopyOfBuilder) super.subType(subType);
    }
    
    @Override
     public CopyOfBuilder direction(Boolean direction) {
      return (CopyOfBuilder) super.direction(direction);
    }
    
    @Override
     public CopyOfBuilder friendlyDescription(String friendlyDescription) {
      return (CopyOfBuilder) super.friendlyDescription(friendlyDescription);
    }
    
    @Override
     public CopyOfBuilder manufacturer(String manufacturer) {
      return (CopyOfBuilder) super.manufacturer(manufacturer);
    }
    
    @Override
     public CopyOfBuilder isReachable(Boolean isReachable) {
      return (CopyOfBuilder) super.isReachable(isReachable);
    }
    
    @Override
     public CopyOfBuilder value(String value) {
      return (CopyOfBuilder) super.value(value);
    }
  }
}
