/*
 * Common base for engine objects. It holds a numeric id and a string id, a name, an optional
 * parent, and a display label that starts out equal to the name and is what toString returns. It
 * also keeps a disposed flag, which shutdown sets.
 */
package com.elvora.cce.lib.datatype;

public abstract class CCEBase
{
	protected int _Id;
	protected String _idStr;
	protected String _name;
	protected String _label;			// A label for view
	protected CCEBase _parent;
	
	private boolean _disposed = false;	// track shutdown
	
	
	protected CCEBase(CCEBase parent, int id, String idStr, String name)
	{		
		_parent = parent;
		_Id = id;
		_idStr = idStr;
		_name = name;
		_label = name;
	}

	// GETTER
	public String getId() { return _idStr; }
	public String getName() { return _name; }
	public CCEBase getParent() { return _parent; }
	
	// STATUS
	public boolean isDisposed() { return _disposed; } 

	// SETTER
	public void setLabel(String label) { _label = label; };

	
	// METHODS
	public void shutdown() { _disposed = true; }

	
	@Override
	public String toString() { return _label; } 
}
