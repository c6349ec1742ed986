/*
 * Serializable snapshot of an ideation space's id, name, position, rotation and drawing-area
 * states, in public fields for jME network serialization.
 */
package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.DrawingAreaStateMemento;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Serializable
public class IdeationSpaceMemento {

   public Vector3f position;
   public Quaternion rotation;
   public String name;
   public UUID id;

   private Set<DrawingAreaStateMemento> localDrawingAreas;
   
   /**
    * The no-argument constructor starts an empty drawing-area set.
    */
   public IdeationSpaceMemento() {
      localDrawingAreas = new HashSet<>();
   }

   @Override
   public String toString() {
      return String.format("IdeationSpaceMemento [ id=%s, name=%s, position=%s, rotation=%s]", id,
               name, position, rotation);
   }

   /**
    * Both accessors pass the set reference itself, and toString leaves the drawing areas out.
    */
   public Set<DrawingAreaStateMemento> getLocalDrawingAreas() {
      return localDrawingAreas;
   }

   public void setLocalDrawingAreas(Set<DrawingAreaStateMemento> ms) {
      localDrawingAreas = ms;
   }
}
