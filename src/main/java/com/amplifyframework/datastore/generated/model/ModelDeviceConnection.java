/*
 * Holds one page of Device results together with the token that leads to the next page, and is
 * created only through a builder. builder() returns a fresh Builder typed as BuildStep, and
 * build() passes whatever items and nextToken were set, nulls included, to the private
 * constructor. copyOfBuilder() seeds a CopyOfBuilder with this instance's values, so a caller can
 * change one field and build a new instance. equals compares both fields with null-tolerant
 * equality.
 */
package com.amplifyframework.datastore.generated.model;

import androidx.core.util.ObjectsCompat;

import java.util.List;

/** This is an auto generated class representing the ModelDeviceConnection type in your schema. */
@SuppressWarnings("all")
public final class ModelDeviceConnection {
  private final List<Device> items;
  private final String nextToken;
  public List<Device> getItems() {
      return items;
  }
  
  public String getNextToken() {
      return nextToken;
  }
  
  private  ModelDeviceConnection(List<Device> items, String nextToken) {
    this.items = items;
    this.nextToken = nextToken;
  }
  
  @Override
   public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
        ModelDeviceConnection modelDeviceConnection = (ModelDeviceConnection) obj;
        return ObjectsCompat.equals(getItems(), modelDeviceConnection.getItems()) &&
                ObjectsCompat.equals(getNextToken(), modelDeviceConnection.getNextToken());
      }
  }
  
  @Override
   public int hashCode() {
    // The hash comes from the text of both fields joined together, so a null field adds the text
    // null and two null fields hash the string "nullnull".
    return new StringBuilder()
      .append(getItems())
      .append(getNextToken())
      .toString()
      .hashCode();
  }
  
  public static BuildStep builder() {
      return new Builder();
  }
  
  public CopyOfBuilder copyOfBuilder() {
    // The new builder receives this instance's list reference and token, so building at once
    // without changes gives an object equal to this one.
    return new CopyOfBuilder(items,
      nextToken);
  }
  public interface BuildStep {
    ModelDeviceConnection build();
    BuildStep items(List<Device> items);
    BuildStep nextToken(String nextToken);
  }
  

  public static class Builder implements BuildStep {
    private List<Device> items;
    private String nextToken;
    @Override
     public ModelDeviceConnection build() {
        
        return new ModelDeviceConnection(
          items,
          nextToken);
    }
    
    @Override
     public BuildStep items(List<Device> items) {
        this.items = items;
        return this;
    }
    
    @Override
     public BuildStep nextToken(String nextToken) {
        this.nextToken = nextToken;
        return this;
    }
  }
  

  public final class CopyOfBuilder extends Builder {
    private CopyOfBuilder(List<Device> items, String nextToken) {
      // Goes through super so the seeding uses the plain Builder setters; each one returns this
      // same object, which lets the calls chain.
      super.items(items)
        .nextToken(nextToken);
    }
    
    @Override
     public CopyOfBuilder items(List<Device> items) {
      // The cast holds because super.items returns this, which is this CopyOfBuilder, and it lets
      // the chain keep the narrower type.
      return (CopyOfBuilder) super.items(items);
    }
    
    @Override
     public CopyOfBuilder nextToken(String nextToken) {
      return (CopyOfBuilder) super.nextToken(nextToken);
    }
  }
  
}
