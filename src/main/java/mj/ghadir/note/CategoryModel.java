package mj.ghadir.note;

/**
 * One row of a category picker: the category's title and id, and 1 when it starts checked.
 */
public class CategoryModel
{
    private String name;
    private int id;
    private int value;

    public CategoryModel(String name, int id, int value)
    {
        this.name = name;
        this.id = id;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }

    public int getValue()
    {
        return value;
    }
}
