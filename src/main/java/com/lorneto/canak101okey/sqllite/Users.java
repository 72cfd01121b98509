package com.lorneto.canak101okey.sqllite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * The name of a chat partner who may not be among the Facebook friends, by fuid. Callers save one
 * only after findByFuid found none.
 */
@Table(name = "Users")
public class Users extends Model {

	@Column(name = "name")
	public String name;

	@Column(name = "fuid")
	public String fuid;

	public Users() {
		super();
	}

	public Users(String name, String fuid) {
		super();
		this.name = name;
		this.fuid = fuid;
	}

	/**
	 * The user with this fuid, or null.
	 */
	public static Users findByFuid(String fuid) {
		// Ascending Id makes executeSingle return the oldest row if a fuid was ever saved twice.
		return new Select().from(Users.class).where("fuid = ?", fuid).orderBy("Id ASC").executeSingle();
	}
}
