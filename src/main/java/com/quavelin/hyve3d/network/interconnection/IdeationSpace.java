package com.quavelin.hyve3d.network.interconnection;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.Set;
import java.util.UUID;

/**
 * A basic idea space
 * 
 */
public interface IdeationSpace {

   /**
    * 
    * @return The id of the ideation space
    */
   public UUID getId();

   /**
    * 
    * @return The name of the ideation space.
    */
   public String getName();

   /**
    * sets the name of the ideation space
    */
   public void setName(String n);

   /**
    * Returns the position of the ideation space.
    * 
    * @return
    */
   public Vector3f getPosition();

   /**
    * Set the position of the ideation space.
    * 
    * @param newposition
    */
   public void setPosition(Vector3f newposition);

   /**
    * Returns the rotation of the ideation space
    * 
    * @return a quaternion
    */
   public Quaternion getRotation();

   /**
    * sets the rotation of the ideation space
    * 
    * @param newRotation
    */
   public void setRotation(Quaternion newRotation);

   /**
    * Delegates the given memento, so the ideation space can adapt its internal state.
    * 
    * @param memento the new ideation space state
    */
   void adaptTo(IdeationSpaceMemento memento);

   void registerPropertyListener(IdeationSpacePropertyListener l);

   void unRegisterPropertyListener(IdeationSpacePropertyListener idealistensse);

   /**
    * Returns a serializable memento of this ideation space.
    * 
    * @return an IdeationSpaceMemento including all serializable properties of this ideation space
    */
   IdeationSpaceMemento getMemento();

   /**
    * Returns the drawing areas present in the local part of this ideation space, the HISDrawingArea instances.
    * 
    * @return
    */
   Set<HisDrawingArea> getLocalDrawingAreas();

   public interface IdeationSpacePropertyListener {

      void onTransformationHasChanged(IdeationSpace ideationSpace);

      void onNameHasChanged(IdeationSpace ideationSpace);

   }

}
