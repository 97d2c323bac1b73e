/*
 * Holds a teacher's id and name, and the teacher's public key in two forms: as uploaded in
 * encrypted form, and after the administrator decrypts it.
 */
package com.vanceinfo.school.hibernate.pojo;

public class Teacher {

	private Integer id;
	private String name;
	/**
	 * Hex text of the signed number formed from the encrypted blocks.
	 */
	private String enCodeP_key; // 用CA公钥加密的教师公钥
	private String publicKey; // 解密后的教师公钥：指数+"-"+模数

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnCodeP_key() {
		return enCodeP_key;
	}

	public void setEnCodeP_key(String enCodeP_key) {
		this.enCodeP_key = enCodeP_key;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
