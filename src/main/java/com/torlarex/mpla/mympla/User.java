/*
 * A mutable record of one user's profile. Each value is set and read through its own accessor with
 * no checks. The initial values are empty texts, but a setter given null stores null.
 */
package com.torlarex.mpla.mympla;

/**
 * The signed-in user's profile as WS_GetUser reads it. A new User has empty texts and zero ids.
 */
public class User {
    private String name = "";
    private String email = "";
    private String address = "";
    /**
     * The birth date is kept as text and never parsed here, so its format is whatever the setter
     * receives.
     */
    private String birthdate = "";
    private String telephone = "";
    private int numberMpla;
    /**
     * Each region and city has an id and a name, set by separate setters. Nothing here keeps an id
     * and its name matching, so a caller changing one must change the other.
     */
    private int idRegion;
    private String region = "";
    private int idCity;
    private String city = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getBirthdate() { return birthdate; }
    public void setBirthdate(String birthdate) { this.birthdate = birthdate; }

    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }

    public int getNumberMpla() { return numberMpla; }
    public void setNumberMpla(int numberMpla) { this.numberMpla = numberMpla; }

    public int getIdRegion() { return idRegion; }
    public void setIdRegion(int idRegion) { this.idRegion = idRegion; }

    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }

    public int getIdCity() { return idCity; }
    public void setIdCity(int idCity) { this.idCity = idCity; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
