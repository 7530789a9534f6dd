/*
 * Serializable sampling unit record: an Integer id, project id, name and a minimum count, each
 * with plain accessors.
 */
package tables;

import java.io.Serializable;

/**
 * Primary sampling unit of a project.
 */
public class Psu implements Serializable {

	private static final long serialVersionUID = -6189548871541878404L;

	/**
	 * Integer, the same type as Address.getPsuId.
	 */
	private Integer id;
	private Integer projectId;
	private String psuName;
	/**
	 * Integer, null until set, with no check that it is positive.
	 */
	private Integer min_Q_per_psu;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setPsuName(String psuName) {
		this.psuName = psuName;
	}

	public String getPsuName() {
		return psuName;
	}

	public void setMin_Q_per_psu(Integer min_Q_per_psu) {
		this.min_Q_per_psu = min_Q_per_psu;
	}

	public Integer getMin_Q_per_psu() {
		return min_Q_per_psu;
	}
}
