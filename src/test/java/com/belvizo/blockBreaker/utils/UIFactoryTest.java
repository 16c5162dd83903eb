/*
 * Tests that UIFactory.findActor searches nested groups for a name and matches the requested
 * class, so two actors with the same name are told apart by type.
 */
package com.belvizo.blockBreaker.utils;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import org.junit.Test;

/** How the screens find the actors of their layouts. */
public class UIFactoryTest {
	@Test
	public void findByTypeLooksPastUnnamedGroups() {
		Group root = new Group(), wrap = new Group(), named = new Group();
		named.setName("levelGroup");
		Image image = new Image();
		image.setName("levelGroup");
		wrap.addActor(image);
		wrap.addActor(named);
		root.addActor(wrap);
		// The image and the group share a name inside an unnamed wrapper, so only the class
		// argument selects which one is returned.
		assertSame(named, UIFactory.findActor(root, "levelGroup", Group.class));
		assertSame(image, UIFactory.findActor(root, "levelGroup", Image.class));
		assertNull(UIFactory.findActor(root, "storeGroup", Group.class));
	}
}
