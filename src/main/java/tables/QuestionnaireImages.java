package tables;

import java.io.Serializable;

/**
 * Image belonging to a questionnaire; name is the file name it is stored under.
 */
public class QuestionnaireImages implements Serializable {

	/**
	 * Kept fixed so instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 8617011999718458876L;

	private Integer id;
	private String name;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
