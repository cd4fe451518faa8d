/*
 * Localized enum combo in which the popup cells, the button cell and the converter all build the
 * same label, so the shown text matches wherever the value appears.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes;

import br.com.pelretra.mipethernet.uteis.StringsSistema;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Combo for enum constants. Each is shown as the localized string for "PELRETRA_" plus its
 * toString, e.g. ATIVO looks up "PELRETRA_ATIVO".
 */
public class ComponenteComboBoxEnum extends ComboBox{

    /**
     * A single cell callback serves both the popup list and the button cell, so both use the same
     * font and label rules.
     */
    public ComponenteComboBoxEnum(){
    
        Callback<ListView<Enum>, ListCell<Enum>> callBackComboBox = new Callback<ListView<Enum>, ListCell<Enum>>() {

            @SuppressWarnings("unchecked")
            @Override
            public ListCell<Enum> call(ListView<Enum> param) {
               
                final ListCell<Enum> cell = new ListCell<Enum>() {
                  
                    {
                        setFont(ComponentesFactory.criarFonte(ComponentesFactory.TipoFonte.FONTE_TEXTOS));
                    }
                    @Override
                    public void updateItem(Enum item, boolean empty) {
                        
                        super.updateItem(item, empty);
                        
                        if (item != null) {
                            
                            // The key comes from item.toString(), so an enum that overrides
                            // toString changes which string is looked up.
                            setText(StringsSistema.getString("PELRETRA_"+item.toString()));
                            
                        } else {
                            
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        };

        setCellFactory(callBackComboBox);
        
        // The callback ignores its argument, so null yields a button cell styled like the list
        // cells.
        setButtonCell(callBackComboBox.call(null));
        setConverter(new StringConverter<Enum>() {

            @Override
            public String toString(Enum t) {
                
                if (t != null) {
                    return StringsSistema.getString("PELRETRA_"+t.toString());
                }else{
                    return null;
                }
            }

            @Override
            public Enum fromString(String string) {
                // Returns null for any text, so a label is never turned back into a constant;
                // values have to be chosen from the list.
                return null;
                
            }
        }); 
        
        // Lets the combo widen to whatever width its layout offers.
        setMaxWidth(Double.MAX_VALUE);
    }
}
