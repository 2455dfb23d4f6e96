package com.lanleria.twin.api.dto;

/**
 * Answer of editProfile; it carries no fields.
 */
public class LoginResultDto {
}
