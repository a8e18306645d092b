package com.allenex.eventicious.ui.attendees.details.info;

import com.allenex.eventicious.db.entities.Session;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
    private String name;
    private String company;
    private String bio;
    private String email;
    private String role;
    private String country;
    private String skills;
    private String city;
    private String website;
    private String linkedin;
    private String facebook;
    private String twitter;
    private String interests;
    private String phone;
    private String vk;
    private String firstName;
    private String lastName;
    private String jobTitle;
    private boolean visible;
    private boolean favorite;
    private boolean multipleSessions;

    private final List<Session> sessions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(final String company) {
        this.company = company;
    }

    public String getDescription() {
        return bio;
    }

    public void setBio(final String bio) {
        this.bio = bio;
    }

    public String getRole() {
        return role;
    }

    public void setRole(final String role) {
        this.role = role;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(final String skills) {
        this.skills = skills;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(final String website) {
        this.website = website;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(final String linkedin) {
        this.linkedin = linkedin;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(final String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(final String twitter) {
        this.twitter = twitter;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(final String interests) {
        this.interests = interests;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getVk() {
        return vk;
    }

    public void setVk(final String vk) {
        this.vk = vk;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(final String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public void setSessions(final List<Session> sessions) {
        this.sessions.clear();
        if (sessions != null) {
            this.sessions.addAll(sessions);
        }
    }

    public void setFavorite(final boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isMultipleSessions() {
        return multipleSessions;
    }

    public void setMultipleSessions(final boolean multipleSessions) {
        this.multipleSessions = multipleSessions;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
}
