/*
 * Contract for entities that hold a texture index and a transform of type E.
 */
package com.galtelix.roar.model.data;

public interface ITexturableEntity<E> {

    int getTextureIndex();

    void setTextureIndex(int index);

    E getTransform();

    void setTransform(E transform);

}
