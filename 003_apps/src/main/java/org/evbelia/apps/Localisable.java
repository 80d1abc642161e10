package org.evbelia.apps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation permettant de définir les composant graphiques pouvant être
 * localisés
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE})
public @interface Localisable
{
    /**
     * @return le nom de la ressource de localisation à utiliser
     */
    public String value();
    
    /**
     * @return le nom de la méthode permettant de mettre a jour le texte du composant
     */
    public String textMethod() default "setText";
    
    /**
     * @return la ressource de l'info-bulle, chaîne vide si aucune
     */
    public String tooltip() default "";
    
    /**
     * @return le nom de la méthode à appeler pour up datter le texte de l'info bulle.
     */
    public String tooltipTextMethod() default "setToolTipText";
}
