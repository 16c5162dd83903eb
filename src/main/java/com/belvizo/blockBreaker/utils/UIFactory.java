/*
 * Builds scene2d actors from description objects stored in a Skin, puts them in wrapper Groups and
 * finds actors by name inside a tree. Each public factory method looks up an ActorInfo subclass by
 * entry name and calls gen, which creates the actor and applies the shared settings in set, or
 * genWrap, which also places it inside a Group named after the actor plus "Wrap" and aligns it
 * within the wrap size. GroupInfo reads a list of child entries from JSON and builds each child
 * through the same Skin. Two pooled Actions delay work on a parent or on a button.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.ui.MyImage;
import com.belvizo.blockBreaker.ui.MyImageButton;
import com.belvizo.blockBreaker.ui.MyLabel;
import com.belvizo.blockBreaker.ui.MyTextButton;

import java.util.regex.Pattern;

public class UIFactory {
	
	/**
	 * The action comes from the Actions pool; once added to an actor, it passes the given action
	 * on to that actor's parent.
	 */
	public static AddPareAction addPareAction(Action action) {
		AddPareAction ap = Actions.action(AddPareAction.class);
		ap.setAction(action);
		return ap;
	}
	
	private static float align(float actualSize, float targetSize, int alignType) {
		// alignType -1, 0 and 1 give start, centre and end: for actual 40 and target 100 the
		// offsets are 0, 30 and 60.
		return (targetSize - actualSize) / 2 * (alignType + 1);
	}

	/**
	 * Depth first in child order: a child's own name is checked before its subtree, and the first
	 * match wins; the group passed in is never compared.
	 */
	public static Actor findActor(Group group, String name) {
		SnapshotArray<Actor> children = group.getChildren();
		for (int i = 0; i < children.size; i++) {
			Actor child = children.get(i);
			String childName = child.getName();
			if (childName != null && childName.equals(name)) {
				return child;
			}
			if (child instanceof Group) {
				child = findActor((Group) child, name);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the overload above, this also tests the group itself, and the type must be the exact
	 * runtime class, so a subclass instance does not match its parent type.
	 */
	public static <T> T findActor(Group group, String name, Class<T> type) {
		if (group.getClass() == type && name.equals(group.getName())) {
			return (T) group;
		}
		SnapshotArray<Actor> children = group.getChildren();
		for (int i = 0; i < children.size; i++) {
			Actor child = children.get(i);
			String childName = child.getName();
			if (child.getClass() == type && childName != null && childName.equals(name)) {
				return (T) child;
			}
			if (child instanceof Group) {
				T t = findActor((Group) child, name, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static Group group(Skin skin, String infoName) {
		GroupInfo info = skin.get(infoName, GroupInfo.class);
		if (info == null) {
			return null;
		} else {
			return info.gen(skin, infoName);
		}
	}

	public static Image image(Skin skin, String infoName) {
		ImageInfo info = skin.get(infoName, ImageInfo.class);
		if (info == null) {
			return null;
		} else {
			return info.gen(skin, infoName);
		}
	}

	/**
	 * Always returns the label inside its wrapper Group, never the bare label.
	 */
	public static Group label(Skin skin, String infoName) {
		LabelInfo info = skin.get(infoName, LabelInfo.class);
		if (info == null) {
			return null;
		} else {
			return info.genWrap(skin, infoName);
		}
	}

	public static Group imageWrap(Skin skin, String infoName) {
		ImageInfo info = skin.get(infoName, ImageInfo.class);
		if (info == null) {
			return null;
		} else {
			return info.genWrap(skin, infoName);
		}
	}

	/**
	 * The listener goes on the inner button rather than the wrapper; textButton(Group) gets the
	 * button back.
	 */
	public static Group textButton(Skin skin, String infoName, EventListener l) {
		TextButtonInfo info = skin.get(infoName, TextButtonInfo.class);
		if (info == null) {
			return null;
		} else {
			TextButton tb = info.gen(skin, infoName);
			if (l != null) {
				tb.addListener(l);
			}
			return wrapActor(tb);
		}
	}

	/**
	 * Relies on wrapActor having made the button the wrapper's first child.
	 */
	public static TextButton textButton(Group group) {
		return (TextButton) group.getChildren().get(0);
	}

	public static Group imageButton(Skin skin, String infoName, EventListener l) {
		ImageButtonInfo info = skin.get(infoName, ImageButtonInfo.class);
		if (info == null) {
			return null;
		} else {
			ImageButton ib = info.gen(skin, infoName);
			if (l != null) {
				ib.addListener(l);
			}
			return wrapActor(ib);
		}
	}

	public static ImageButton imageButton(Group group) {
		return (ImageButton) group.getChildren().get(0);
	}

	/**
	 * The wrapper takes over the actor's position and the actor moves to 0,0, so it stays where it
	 * was on screen. The "Wrap" suffix is what alignWidget and ActorInfo.align check before
	 * aligning.
	 */
	public static Group wrapActor(Actor actor) {
		Group wrap = new Group();
		wrap.addActor(actor);
		wrap.setPosition(actor.getX(), actor.getY());
		actor.setPosition(0, 0);
		wrap.setOrigin(actor.getOriginX(), actor.getOriginY());
		if (actor.getTouchable() == Touchable.disabled) {
			wrap.setTouchable(Touchable.disabled);
		}
		if (actor.getName() != null) {
			wrap.setName(actor.getName() + "Wrap");
		}
		return wrap;
	}

	/**
	 * Aligns only when the group is this actor's own wrapper, judged by the name suffix; otherwise
	 * it just logs.
	 */
	public static void alignWidget(Actor actor, Group wrap, Integer alignX, Integer alignY) {
		if (wrap.getName().equals(actor.getName() + "Wrap")) {
			alignWidget(actor, (int) wrap.getWidth(), (int) wrap.getHeight(), alignX, alignY);
		} else {
			Log.e("can not align, becourse name " + "  actorName:" + actor.getName() + "  groupName:" + wrap.getName());
		}
	}

	private static void alignWidget(Actor actor, ActorInfo info) {
		alignWidget(actor, info.wrapWidth, info.wrapHeight, info.alignX, info.alignY);
	}

	/**
	 * A wrap size of zero or less leaves that axis alone.
	 */
	public static void alignWidget(Actor actor, Integer wrapWidth, Integer wrapHeight, Integer alignX, Integer alignY) {
		if (wrapWidth > 0) {
			actor.setX(align(actor.getWidth(), wrapWidth, alignX));
		}
		if (wrapHeight > 0) {
			actor.setY(align(actor.getHeight(), wrapHeight, alignY));
		}
	}

	/**
	 * Records the current touchable state so it can be restored after delta seconds.
	 */
	public static void unTouchableActor(Actor actor, float delta) {
		Touchable t = actor.getTouchable();
		actor.setTouchable(Touchable.disabled);
		actor.addAction(Actions.sequence(Actions.delay(delta), Actions.touchable(t)));
	}

	public static Action disableButton(boolean isDisable) {
		return Actions.action(DisableButton.class).setDisable(isDisable);
	}

	/**
	 * Disables at once and re-enables after delta seconds through a pooled DisableButton action.
	 */
	public static void disableButton(Button button, float delta) {
		button.setDisabled(true);
		button.addAction(Actions.sequence(Actions.delay(delta), disableButton(false)));
	}
	/**
	 * Compiled on first use by xfindActorMuti and shared by every later call.
	 */
	public static Pattern splitP=null;
	/**
	 * 查找自己会panel下层次更深的actor，可以使用"|"来查找下层。如：xfindActorMuti(panel,"level2|level3|actor")
	 * 会一层一层的查找，直到找到名字为actor的对象。
	 */
	public static Actor xfindActorMuti(Group wrap,String name){
		if(splitP==null){
			// Splits on any run of non-word or space characters, so "level2|level3|actor" becomes
			// three names; a leading separator yields an empty first name.
			splitP = Pattern.compile("[\\W|\\s]+");
		}
		return xfindActor(wrap, splitP.split(name,0));
	}
	
	/**
	 * 逐层查找：前面的名字依次为各层group，最后一个名字为目标actor
	 */
	public static Actor xfindActor(Group wrap, String ... names) {
		// Every name but the last must match a Group, or the cast below fails; each lookup uses
		// Group.findActor, which also searches deeper descendants.
		int i=0;
		while(i<names.length-1){
			String next=names[i];
			Actor nextWrap = wrap.findActor(next);
			if(nextWrap==null){
				Log.e("can find group: "+next);
				return null;
			}
			wrap=(Group) nextWrap;
			i++;
		}
		Actor actor= wrap.findActor(names[i]);
		if(actor==null)
			Log.e("can find actor: "+names[i]);
		return actor;
	}
	
	/**
	 * @param g 所在group
	 * @param name 名字
	 * @param level 所在第几层
	 */
	public static Actor xfindActor(Group g,String name,int level){
		// level caps the depth: 1 searches only direct children, because the recursive calls then
		// get 0 and return null at once; 2 also searches grandchildren.
		Actor target=null;
		if (level < 1)
			return target;
		level--;
		SnapshotArray<Actor> children = g.getChildren();
		for (int i=0;i<children.size;i++) {
			Actor c=children.get(i);
			if(name.equals(c.getName())){
				target=c;
				break;
			}
			if(c instanceof Group){
				target=xfindActor((Group)c, name,level);
				if(target!=null){
					break;
				}
			}
		}
		return target;
	}
	
	public static class AddPareAction extends Action{
		Action action;
		@Override
		public boolean act(float delta) {
			// Passes the action on once the actor has a parent, then clears it so it is never
			// added twice. Because act returns true, the action finishes after its first step even
			// when no parent existed yet.
			if(action!=null&&getActor()!=null&&getActor().getParent()!=null){
				getActor().getParent().addAction(action);
				action=null;
			}
			return true;
		}
		public void setAction(Action action) {
			this.action=action;
		}
	}

	public static class DisableButton extends Action {
		public boolean isDisable;

		@Override
		public boolean act(float delta) {
			Button b = (Button) getActor();
			if (b != null) {
				b.setDisabled(isDisable);
			} else {
				Log.e("can not disable an actor which is not an instance of Button!");
			}
			return true;
		}

		public DisableButton setDisable(boolean isDisable) {
			this.isDisable = isDisable;
			return this;
		}
	}

	public static class ActorInfo {
		/**
		 * Defaults used when a skin entry leaves a field out. Width, height and wrap sizes of -1
		 * keep the actor's own size and skip wrapping; touchable -1, 0 and 1 mean disabled,
		 * childrenOnly and enabled.
		 */
		Color color = Color.WHITE;
		Boolean visible = true;
		Integer touchable = 1;
		Float x = 0f, y = 0f;
		Integer width = -1, height = -1;
		Integer wrapWidth = -1, wrapHeight = -1;
		Integer alignX = 0, alignY = 0;
		Float originX = 0f, originY = 0f;

		protected void align(Group wrap) {
			if (wrap != null) {
				// Expects the wrapped actor to be the wrapper's first child, as wrapActor
				// arranges.
				Actor actor = wrap.getChildren().get(0);
				if (wrap.getName().equals(actor.getName() + "Wrap")) {
					alignWidget(actor, this);
				}
			}
		}

		public void set(Actor actor, String name) {
			actor.setName(name);
			actor.setVisible(visible);
			// Values other than -1, 0 and 1 leave the actor's current touchable state.
			switch (touchable) {
			case -1:
				actor.setTouchable(Touchable.disabled);
				break;
			case 0:
				actor.setTouchable(Touchable.childrenOnly);
				break;
			case 1:
				actor.setTouchable(Touchable.enabled);
				break;
			default:
				break;
			}

			actor.setPosition(x, y);
			actor.setColor(color);
			// Size is set before the origin so that the default origin is the centre of the final
			// size.
			if (width > 0) {
				actor.setWidth(width);
			}
			if (height > 0) {
				actor.setHeight(height);
			}

			// An origin of 0 means "centre", so an explicit origin of 0 cannot be set here.
			if (originX != 0) {
				actor.setOriginX(originX);
			} else {
				actor.setOriginX(actor.getWidth() / 2);
			}

			if (originY != 0) {
				actor.setOriginY(originY);
			} else {
				actor.setOriginY(actor.getHeight() / 2);
			}
		}

		public Group genWrap(Skin skin, String name) {
			Actor actor = gen(skin, name);
			Group wrap = wrapActor(actor);
			// The wrapper's default origin uses integer division: a wrapWidth of 101 gives 50.
			if (wrapWidth > 0) {
				wrap.setWidth(wrapWidth);
				if (originX == 0) {
					wrap.setOriginX(wrapWidth / 2);
				} else {
					wrap.setOriginX(originX);
				}
			}
			if (wrapHeight > 0) {
				wrap.setHeight(wrapHeight);
				if (originY == 0) {
					wrap.setOriginY(wrapHeight / 2);
				} else {
					wrap.setOriginY(originY);
				}
			}
			// Alignment inside the wrapper happens only when a wrap size was given.
			if (wrapWidth > 0 || wrapHeight > 0) {
				align(wrap);
			}
			return wrap;
		}

		public Actor gen(Skin skin, String name) {
			// The base description makes a plain Actor; each subclass overrides gen to make its
			// own widget type.
			Actor actor = new Actor();
			set(actor, name);
			return actor;
		}
	}

	public static class ButtonInfo extends ActorInfo {
		Boolean disable = false;

		public void set(Button button, String name) {
			super.set(button, name);
			button.setDisabled(disable);
		}

		@Override
		public Button gen(Skin skin, String name) {
			Button b = new Button();
			set(b, name);
			return b;
		}
	}

	public static class LabelInfo extends ActorInfo {
		String text;
		Label.LabelStyle style;

		public void set(Label l, String name) {
			super.set(l, name);
			// Applies the text again after construction, since the shared set does not handle it.
			l.setText(text);
		}

		@Override
		public Label gen(Skin skin, String name) {
			MyLabel l = new MyLabel(text, style, alignX, alignY);
			set(l, name);
			return l;
		}

		public LabelInfo() {
			// Labels, images and groups default to not touchable unless their skin entry says
			// otherwise.
			touchable = -1;
		}
	}

	public static class ImageInfo extends ActorInfo {
		Drawable drawable;

		public void set(Image image, String name) {
			super.set(image, name);
		}

		@Override
		public Image gen(Skin skin, String name) {
			MyImage i = new MyImage(drawable, alignX, alignY);
			set(i, name);
			return i;
		}

		public ImageInfo() {
			touchable = -1;
		}
	}

	public static class ImageButtonInfo extends ButtonInfo {
		ImageButton.ImageButtonStyle style;

		public void set(ImageButton button, String name) {
			super.set(button, name);
		}

		@Override
		public ImageButton gen(Skin skin, String name) {
			MyImageButton b = new MyImageButton(style);
			set(b, name);
			return b;
		}

	}

	@SuppressWarnings("unchecked")
	public static class GroupInfo extends ActorInfo implements Json.Serializable {
		public static class ChildrenInfo {
			/**
			 * classType is the skin lookup type; childInfoName is both the skin entry name and the
			 * child's actor name.
			 */
			Class<?> classType;
			String childInfoName;

			public ChildrenInfo(Class<?> type, String name) {
				classType = type;
				childInfoName = name;
			}
		}

		public Array<ChildrenInfo> infos = new Array<ChildrenInfo>();

		public GroupInfo() {
			touchable = -1;
		}

		@Override
		public Group gen(Skin skin, String name) {
			Group g = new Group();
			set(g, name);
			// Children are built in the order they were read. A child is wrapped when it has a
			// wrap size or is exactly a LabelInfo, TextButtonInfo or ImageButtonInfo; other
			// descriptions, such as nested groups, are added as they are.
			for (int i = 0; i < infos.size; i++) {
				ChildrenInfo ci = infos.get(i);
				ActorInfo info = (ActorInfo) skin.get(ci.childInfoName, ci.classType);
				Actor child;
				if (info.wrapWidth > 0 || info.wrapHeight > 0 || info.getClass() == LabelInfo.class || info.getClass() == TextButtonInfo.class
						|| info.getClass() == ImageButtonInfo.class) {
					child = info.genWrap(skin, ci.childInfoName);
				} else {
					child = info.gen(skin, ci.childInfoName);
				}
				g.addActor(child);
			}
			return g;
		}

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			// The "children" key matches no field, so unknown fields are ignored for this one
			// read, then strict reading is restored for everything else the Json reads.
			json.setIgnoreUnknownFields(true);
			json.readFields(this, jsonData);
			json.setIgnoreUnknownFields(false);
			JsonValue child = jsonData.getChild("children");
			// Cleared first so that reading again does not duplicate children.
			infos.clear();
			while (child != null) {
				// Each child entry needs a fully qualified "class" and a "name"; an entry whose
				// class cannot be loaded is logged and skipped.
				String classType = child.getString("class");
				String name = child.getString("name");
				try {
					infos.add(new ChildrenInfo(Class.forName(classType), name));
				} catch (ClassNotFoundException e) {
					Log.e("class not found: " + classType);
					e.printStackTrace();
				}
				child = child.next;
			}
		}
	}

	public static class TextButtonInfo extends ButtonInfo {
		TextButton.TextButtonStyle style;
		/**
		 * Used when the skin entry gives no text.
		 */
		String text = "t";

		public void set(TextButton tb, String name) {
			super.set(tb, name);
		}

		@Override
		public TextButton gen(Skin skin, String name) {
			MyTextButton b = new MyTextButton(text, style);
			set(b, name);
			return b;
		}
	}
}
