package com.company.project.model.jimimodel;

/** An unread alarm or SOS message; request 13 only counts them. */
public class Alarm {
}
