/*
 * Turns a trim path definition into three animated float values (start, end and offset) and
 * registers each with the layer. This object listens to all three and fans every change out to the
 * listeners added through addListener, so one change in any value reaches every listener.
 */
package unnamed;

import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

public class TrimPathContent
		implements AnimationValue.Listener, ContentNode
{
	private final String name;
	private final ShapeTrimPath.Type type;
	private final List<AnimationValue.Listener> listeners = new ArrayList<>();
	private final AnimationValue<?, Float> start;
	private final AnimationValue<?, Float> end;
	private final AnimationValue<?, Float> offset;
	
	public TrimPathContent(com.airbnb.lottie.model.layer.BaseLayer layer, ShapeTrimPath trimPath)
	{
		name = trimPath.getName();
		type = trimPath.getType();
		// Offset is created before end, and values are added and subscribed in that same order.
		start = trimPath.getStart().createAnimation();
		offset = trimPath.getOffset().createAnimation();
		end = trimPath.getEnd().createAnimation();
		
		layer.addAnimation(start);
		layer.addAnimation(offset);
		layer.addAnimation(end);
		
		start.addUpdateListener(this);
		offset.addUpdateListener(this);
		end.addUpdateListener(this);
	}
	
	@Override
	public void mergeContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter)
	{
	
	}
	
	@Override
	public void onValueChanged()
	{
		// Listeners are notified in the order they were added.
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).onValueChanged();
		
	}
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	void addListener(AnimationValue.Listener listener)
	{
		listeners.add(listener);
	}
	
	ShapeTrimPath.Type getType()
	{
		return type;
	}
	
	public AnimationValue<?, Float> getStart()
	{
		return start;
	}
	
	public AnimationValue<?, Float> getOffset()
	{
		return offset;
	}
	
	public AnimationValue<?, Float> getEnd()
	{
		return end;
	}
}
