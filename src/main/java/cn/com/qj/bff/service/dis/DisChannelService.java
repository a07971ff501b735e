/*
 * Registers an empty Spring service bean with no members.
 */
package cn.com.qj.bff.service.dis;

import org.springframework.stereotype.Service;

@Service
public class DisChannelService {
}
