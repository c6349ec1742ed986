/*
 * Sends a 3x3 matrix tagged with a MatrixType, and asTransformMessage reads the matrix as a
 * rotation and converts it to a quaternion inside a TransformMessage.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Matrix3f;
import com.jme3.math.Quaternion;
import com.jme3.network.serializing.Serializable;

@Serializable
public class Matrix3fMessage extends AbstractHisMessage {

	public enum MatrixType {
		Unkown,
		RotationMatrix
	}
	private Matrix3f matrix;
	private MatrixType matrixType;

	public Matrix3f getMatrix(){
		return matrix;
	}
	
	public MatrixType getMatrixType(){
		return matrixType;
	}
	
	/**
	 * The no-arg defaults are a new jME Matrix3f, which is the identity, and the Unkown type, so
	 * toString has non-null fields to print.
	 */
	public Matrix3fMessage(){
		matrix = new Matrix3f();
		matrixType = MatrixType.Unkown;
	}

	public Matrix3fMessage(MatrixType matrixType, Matrix3f matrix){
		this.matrix = matrix;
		this.matrixType = matrixType;
	}

	@Override
	public String toString() {
		return "MatrixMessage " + matrixType.toString() + " " + matrix.toString();
	}

	public TransformMessage asTransformMessage() {
		// The type tag is not consulted here; the matrix is converted as if it were a rotation.
		Quaternion q = new Quaternion();
		q.fromRotationMatrix(this.matrix);
		TransformMessage m = new TransformMessage(q);
		return m;
	}
	
}
