package com.jalvedex.social;

import com.jalvedex.web.PapayaWebContentProvider;

/**
 * Content provider of the papaya social network layer.
 *
 * @see com.jalvedex.social.PPYSocial
 */
public class PPYSocialContentProvider extends PapayaWebContentProvider {
}
