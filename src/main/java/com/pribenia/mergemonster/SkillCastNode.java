package com.pribenia.mergemonster;

import com.ui.Component;

/**
 * Holder node ("castNode") the skill cast banners are added to.
 */
public class SkillCastNode extends Component {
}
