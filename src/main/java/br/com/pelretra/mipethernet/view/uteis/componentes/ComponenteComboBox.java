/*
 * ComboBox for BaseModel entities that shows each item's name and can be turned into an editable
 * type-to-filter combo. The constructor installs one cell callback for both the popup cells and
 * the button cell, plus a converter that maps an entity to its name and maps text back to the
 * current selection. habilitaAutoComplete captures the current item list and, on each key release,
 * rebuilds the visible items from it by substring match. caretPos and moveCaretToPos carry the
 * caret position from the key handler into moveCaret.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes;

import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class ComponenteComboBox<T extends BaseModel> extends ComboBox<T> {

    /**
     * Set by Backspace and Delete so that the next moveCaret keeps the caret at caretPos instead
     * of sending it to the end; moveCaret clears it every time.
     */
    private boolean moveCaretToPos = false;
    /**
     * The value -1 means the caret goes to the end of the editor text.
     */
    private int caretPos;
    
    public ComponenteComboBox() {
    
        Callback<ListView<T>, ListCell<T>> callBackComboBox = new Callback<ListView<T>, ListCell<T>>() {
            @Override
            public ListCell<T> call(ListView<T> param) {
               
                final ListCell<T> cell = new ListCell<T>() {
                    
                    {  
                        setFont(ComponentesFactory.criarFonte(ComponentesFactory.TipoFonte.FONTE_TEXTOS));
                    }
                    @Override
                    public void updateItem(T item, boolean empty) {
                        
                        super.updateItem(item, empty); 
                        
                        if (item != null) {
                            
                            // In cells, CondominioEntity items are shown by getNomeMip, while the
                            // converter below uses getNome for every type.
                            if(item instanceof CondominioEntity){
                                setText(((CondominioEntity)item).getNomeMip());
                            }else{
                                setText(item.getNome());
                            }                   
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        };

        // The callback ignores its ListView argument, so calling it with null builds a button cell
        // with the same font and text rules.
        setButtonCell(callBackComboBox.call(null));
        setCellFactory(callBackComboBox);
        
        setConverter(new StringConverter<T>() {

            @Override
            public String toString(T t) {
                if (t != null) {                 
                        return t.getNome();                   
                }else{
                    return null;
                }
            }

            @Override
            public T fromString(String string) {
                // Editor text is not parsed; committing it yields whatever item is currently
                // selected, so typed text never becomes a new value.
                return getSelectionModel().getSelectedItem();
            }
        });
       
        setMaxWidth(Double.MAX_VALUE);
    }
    
        
    public void habilitaAutoComplete() {
        
        new StringBuilder();
        // data keeps the list present at this call, and every later filter starts from it, so the
        // items must already be in that list; a later setItems from elsewhere is not seen.
        final ObservableList<T> data = getItems();

        setEditable(true);

        setOnKeyPressed(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent t) 
            {
                // Any key press closes the popup; the release handler reopens it once the filtered
                // list is ready.
                hide();
            }
        });

        setOnKeyReleased(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent event) 
            {
              
                if (event.getCode() == KeyCode.UP) 
                {

                    // UP and DOWN put the caret at the end and skip filtering; DOWN also opens the
                    // popup if it is closed.
                    caretPos = -1;
                    moveCaret(getEditor().getText().length());
                    return;
                } 
                else if (event.getCode() == KeyCode.DOWN) 
                {
                    if (!isShowing()) 
                    {
                        show();
                    }
                    
                    caretPos = -1;
                    moveCaret(getEditor().getText().length());
                    return;
                } 
                else if (event.getCode() == KeyCode.BACK_SPACE) 
                {
                    // Backspace and Delete record the caret position so the caret stays where the
                    // deletion happened after the text is rewritten.
                    moveCaretToPos = true;
                    caretPos = getEditor().getCaretPosition();
                } 
                else if (event.getCode() == KeyCode.DELETE) 
                {
                    moveCaretToPos = true;
                    caretPos = getEditor().getCaretPosition();
                }
                else if( event.getCode() == KeyCode.ENTER)
                {
                    int selectedIndex = getSelectionModel().getSelectedIndex();
                    
                    // A selection at index 1 or above is kept; index 0 or no selection (-1)
                    // selects the first item, and no filtering follows.
                    if(selectedIndex > 0)
                    {   
                        getSelectionModel().select(selectedIndex);
                    }
                    else
                    {
                         getSelectionModel().selectFirst();
                    }
                    
                    return;
                }

                // Arrow, Home, End, Tab and any Ctrl chord leave the items unchanged.
                if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT 
                        || event.isControlDown() || event.getCode() == KeyCode.HOME 
                        || event.getCode() == KeyCode.END || event.getCode() == KeyCode.TAB) 
                {
                    return;
                }

                ObservableList<T> list = FXCollections.observableArrayList();
                
                for (int i = 0; i < data.size(); i++) 
                {
                    
                    // User entities match when the typed text occurs, ignoring case, in the name,
                    // apartment, CPF or RG; other entities match by name only. Typing "10" keeps a
                    // user whose apartment is "101".
                    if(data.get(i) instanceof UsuarioEntity )
                    {
                        if (((UsuarioEntity)data.get(i)).getNome().toLowerCase().contains(getEditor().getText().toLowerCase())||
                            ((UsuarioEntity)data.get(i)).getApartamento().toLowerCase().contains(getEditor().getText().toLowerCase())||
                            ((UsuarioEntity)data.get(i)).getCpf().toLowerCase().contains(getEditor().getText().toLowerCase())||
                            ((UsuarioEntity)data.get(i)).getRg().toLowerCase().contains(getEditor().getText().toLowerCase())) 
                        {
                            list.add(data.get(i));
                        }
                    }
                    else if (data.get(i).getNome().toLowerCase().contains(getEditor().getText().toLowerCase())) 
                    {
                        list.add(data.get(i));
                    }                  
                }

                // The typed text is saved before setItems and written back afterwards, so
                // replacing the items does not leave a different text in the editor.
                String t = getEditor().getText();
                setItems(list);
                getEditor().setText(t);
                
                if (!moveCaretToPos) 
                {
                    caretPos = -1;
                }
                // Unless Backspace or Delete set the flag, caretPos is now -1, so after typing
                // "ab" the caret goes to position 2, the end.
                moveCaret(t.length());
                // The popup is reopened only when at least one item matched.
                if (!list.isEmpty()) 
                {
                    show();
                }
            }
        });
    }

    /**
     * Positions the caret at textLength when caretPos is -1, otherwise at caretPos, and always
     * resets moveCaretToPos.
     */
    private void moveCaret(int textLength) {
        
        if (caretPos == -1) 
        {
            getEditor().positionCaret(textLength);
        } 
        else 
        {
            getEditor().positionCaret(caretPos);
        }
        moveCaretToPos = false;
    }
}
