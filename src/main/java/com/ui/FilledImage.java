/*
 * Draws one textured quad for a UI component, with optional flipping and a horizontal or vertical
 * fill that shows only part of the image. The image comes from a package item or, if none matches,
 * a texture loaded by path; either way the source size is recorded and builtVersion is reset so
 * the next rebuild runs. rebuildVertices applies pending color and flip changes, then maps the
 * source rectangle, trimmed by the fill, through the transform matrix and view transform. draw
 * sends the 20 floats to the sprite renderer.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class FilledImage extends Component {
	public FilledImage(){
	}
	
	public FilledImage(String sourceImage){
		loadTexture(sourceImage);
	}
	
	@Override
	void applyItemData(PackageItem item) {
		url = item.description;
		quad = item.holder;
	    sourceWidth = item.width;
        sourceHeight = item.height;
        transform.width = item.width;
        transform.height = item.height;
	    quad.setupVertices(vertices, 0);
	    // setupVertices has just rewritten the vertices without the flips, so they are applied again.
	    flipDirty = true;
	    builtVersion = -1;
	}
	
	@Override
	void applyData(SetupParams data) {
		super.applyData(data);
		if(data.customData!=null) {
			ImageInfo info = (ImageInfo)data.customData;
			if(info.hasColor)
				setColor(info.color);
			
			fillMethod= info.fillMethod;
			fillOrigin = info.fillOrigin;
			
			if(data.customData!=null)
			{
				switch(info.flipType) {
				case Horizontal:
					flipX = true;
					break;
				case Vertical:
					flipY = true;
					break;
				case Both:
					flipX = true;
					flipY = true;
					break;
				default:
					break;
				}
				flipDirty = true;
			}
		}
	}

	public void loadTexture(String source) {
		PackageItem item = stage.packages.getItem(source);
		if(item!=null) {
			if(url ==null || !url.equals(item.description)) {
				applyItemData(item);
				builtVersion = -1;
			}
		} else if (url ==null || !url.equals(source)) {
			url = source;
			// Without a package item, the source is treated as an asset path and the whole texture
			// becomes the quad.
			com.badlogic.gdx.graphics.Texture texture = stage.assets.get(source, Texture.class);
			quad = new SpriteHolder(texture, 0,0,texture.getWidth(), texture.getHeight(), false);
			sourceWidth = quad.width;
	        sourceHeight = quad.height;
	        transform.width = sourceWidth;
	        transform.height = sourceHeight;
		    quad.setupVertices(vertices, 0);
		    quad.applyFlipX(vertices, 0, flipX);
		    quad.applyFlipY(vertices, 0, flipY);
		    builtVersion = -1;
		}		
	}
	
	@Override
	public void rebuildVertices() {
		// 5 floats per vertex; index 2 of each vertex holds the packed color
		if(colorDirty) {
			colorDirty = false;
			vertices[2] = vertices[7] = vertices[12] = vertices[17] = Float.intBitsToFloat(color & 0xFEFFFFFF);
		}
		
		if(flipDirty) {
			flipDirty = false;
			quad.applyFlipX(vertices, 0, flipX);
			quad.applyFlipY(vertices, 0, flipY);
		}
		
		// Positions are rebuilt only when the transform version moved or the fill changed; a load
		// sets builtVersion to -1 to force this.
		if (builtVersion != transform.version || fillChanged) {
			if(fillChanged) {
				if(fillMethod == FillMethod.Horizontal)
			    	quad.fillHorizontal(vertices, fillOrigin, 0, fillAmount);
			    else if(fillMethod == FillMethod.Vertical)
			    	quad.fillVertical(vertices, fillOrigin, 0, fillAmount);
				fillChanged = false;
			}
			
			builtVersion = transform.version;
	
		    float[] v = vertices;
	
		    // Scale maps source pixels to the component's size: a 100-wide source at width 50
		    // gives scaleX 0.5, halving the matrix's x column.
		    float scaleX = transform.width / sourceWidth;
		    float scaleY = transform.height / sourceHeight;
		    AffineMatrix matrix = transform.matrix;
		    // With useOwnRect the stage's transform matrix replaces the component's own.
		    if(useOwnRect)
		    	matrix = stage.transform.matrix;
		    float a = matrix.m00 * scaleX;
		    float b = matrix.m10 * scaleX;
		    float c = matrix.m01 * scaleY;
		    float d = matrix.m11 * scaleY;
		    float tx = matrix.tx;
		    float ty = matrix.ty;
	
		    float x1 = 0;
		    float y1 = 0;
		    float x2 = x1 + sourceWidth;
		    float y2 = y1 + sourceHeight;
		    
	        // Trim to the filled span: origin 0 keeps the span starting at x1 or y1, any other
	        // origin the span ending at x2 or y2. Width 200 at fill 0.25 with origin 0 gives x1=0,
	        // x2=50.
	        if(fillMethod == FillMethod.Horizontal) {
	            if (fillOrigin == 0) 
	                x2 = x1 + sourceWidth * fillAmount;
	            else 
	                x1 = x2 - sourceWidth * fillAmount;
	        } else if(fillMethod == FillMethod.Vertical) {
	            if (fillOrigin != 0) 
	                y1 = y2 - sourceHeight * fillAmount;
	            else 
	                y2 = y1 + sourceHeight * fillAmount;
	        }
		    
		    
		    // Corners are (x1,y1), (x2,y1), (x2,y2), (x1,y2) at float offsets 0, 5, 10, 15, each
		    // mapped as x*a + y*c + tx and x*b + y*d + ty.
		    v[0] = x1 * a + y1 * c + tx;
		    v[1] = x1 * b + y1 * d + ty;
		    v[5] = x2 * a + y1 * c + tx;
		    v[6] = x2 * b + y1 * d + ty;
		    v[10] = x2 * a + y2 * c + tx;
		    v[11] = x2 * b + y2 * d + ty;
		    v[15] = x1 * a + y2 * c + tx;
		    v[16] = x1 * b + y2 * d + ty;
	
		    LayoutUtils.transformQuad(v, 0, stage.renderer.viewTransform);
		}
	} 

	@Override
	public void draw(RenderContext ctx) {
		if(quad==null) return;
		ctx.setActive(ctx.spriteRenderer);
		ctx.spriteRenderer.draw(quad.texture, shader, srcBlend, dstBlend, vertices, 20);
	}

	@Override
	public ShaderProgram loadShader(String shaderName)
	{
		// Reference comparison: the shader is fetched again only when a different string object is
		// passed.
		if(this.shaderName==shaderName)
			return shader;
		
		this.shaderName = shaderName;
		shader = shaderName==null?null:stage.renderer.getShader(shaderName);
		return shader;
	}

	void setFillAmount(float value)
	{
		// The quad adjusts the vertices now, and fillChanged makes the next rebuild refill them
		// and recompute positions; with no fill method set the value is ignored.
		if(fillMethod == FillMethod.Horizontal) {
			fillAmount = value;
			quad.fillHorizontal(vertices, fillOrigin, 0, value);
			fillChanged = true;
		}
		else if(fillMethod == FillMethod.Vertical) {
			fillAmount = value;
			quad.fillVertical(vertices, fillOrigin, 0, value);
			fillChanged = true;
		}
	}
	
	@Override
	protected void refreshShader()
	{
		// The gray shader overrides any named shader while grayed.
		if(grayed)
			shader = stage.renderer.grayShader;
		else
			shader = this.shaderName==null?null:stage.renderer.getShader(shaderName);
	}
	
	@Override
	public void setUrl(String value) {
		if (value != null)
			loadTexture(value);
	}

	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	public void setBlendMode(BlendMode value) {
		srcBlend = value.source;
		dstBlend = value.dest;
	}
	
	public void setUseOwnRect(boolean value) {
		useOwnRect = value;
	}
	
	@Override
	public boolean applyLocalized(InputDispatcher.LocalizedItem item, boolean save)
	{
		// A null item falls back to the last saved one; saving also stores it and calls
		// registerLocalized.
		if(item==null) 
			item = fallbackItem;
		else if(save)
		{
			fallbackItem = item;
	        // The current url is stored as the English entry, which is the fallback when the stage
	        // language has no url.
	        if(!item.urls.containsKey("en") && url!=null)
	        	item.urls.put("en", url);
			registerLocalized();
		}
		
		if(item != null) {
			String lang = stage.getLanguage();
			String itemUrl = item.urls.get(lang);
			if(itemUrl == null)
				itemUrl = item.urls.get("en");
			
			if(itemUrl!=null)
			{
				// Width is kept and height follows the new image's aspect ratio: old width 100
				// with a 200x50 source gives scale 0.5 and height 25.
				float oldWidth = getWidth();
				
				setUrl(itemUrl);
				
				float scale = oldWidth/sourceWidth;
				setSize(oldWidth, scale*sourceHeight);
				return true;
			}
		}
		return false;
	}
	
	private String url;
	private String shaderName;
	private ShaderProgram shader;
	private int srcBlend = GL20.GL_SRC_ALPHA;
	private int dstBlend = GL20.GL_ONE_MINUS_SRC_ALPHA;
	private FillMethod fillMethod;
	private int fillOrigin = 0;
	private float fillAmount = 1;
	private boolean fillChanged = false;
	private boolean flipX = false;
	private boolean flipY = false;
	private boolean flipDirty = false;
	private SpriteHolder quad;
	private float[] vertices = new float[20];
	private boolean useOwnRect = false;
	InputDispatcher.LocalizedItem fallbackItem;
}
